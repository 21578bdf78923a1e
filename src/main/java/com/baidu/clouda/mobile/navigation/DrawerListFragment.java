/*
 * Shows the drawer menu as a ListView filled from a string array. A tap reports the position to
 * the host activity when it implements NavigationDrawerCallback, then closes the drawer. The host
 * must call setup() after the fragment is attached to link it to the DrawerLayout and the toolbar
 * toggle; until then isDrawerOpen reports false and closeDrawer does nothing.
 */
package com.baidu.clouda.mobile.navigation;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;

/**
 * 抽屉中的菜单列表（示例页面使用），选中项交给宿主的NavigationDrawerCallback
 */
public class DrawerListFragment extends FrwFragment {
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.drawer_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof NavigationDrawerCallback) {
                    ((NavigationDrawerCallback) getActivity()).onNavigationDrawerItemSelected(position);
                }
                closeDrawer();
            }
        });
        return listView;
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // getActivity() must be non-null here; fragmentId names the drawer's container view, which
        // closeDrawer later closes.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Brings the toolbar's drawer indicator in line with whether the drawer is already open.
        toggle.syncState();
    }

    public boolean isDrawerOpen() {
        // Checks the start-edge drawer, while closeDrawer closes by container view, so both assume
        // the container is the start drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
}
