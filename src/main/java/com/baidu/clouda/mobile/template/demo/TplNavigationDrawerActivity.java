/*
 * Drawer-based screen built from a framework prop tree. It sets the layout the prop names, makes
 * the injected toolbar the action bar, and wires the drawer fragment to the DrawerLayout and
 * toolbar. It then places a fragment for each child prop. Actions tagged change_style load a style
 * prop from a raw resource and apply it, and other actions go to the base class. Key-up events go
 * to the children first, and back presses go to the drawer first.
 */
package com.baidu.clouda.mobile.template.demo;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.navigation.DrawerListFragment;
import com.baidu.clouda.mobile.navigation.NavigationDrawerCallback;
import com.baidu.clouda.mobile.template.TplBaseActivity;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.RawJsonLoader;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplNavigationDrawerActivity extends TplBaseActivity implements NavigationDrawerCallback {

    private final static String TAG = TplNavigationDrawerActivity.class.getSimpleName();

    @ViewInject(R.id.mainUi)
    private ViewGroup mainLayout;

    @ViewInject(R.id.my_awesome_toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;

    private DrawerListFragment drawerFragment;

    @Override
    protected int defaultUiId() {
        // Names raw_pager_drawer as this screen's default UI resource for the base class.
        return R.raw.raw_pager_drawer;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void buildSelfContent() {
        int layoutId = ResHelper.getLayoutIdByName(this, mFrwProp.getString(FrwPropType.layoutId));
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        // Injection runs after setContentView, so the layout must contain mainUi,
        // my_awesome_toolbar and drawerLayout, or the toolbar calls below fail on null.
        ViewUtils.inject(this);

        //找到toolbar,同时设置标题和子标题.
        toolbar.setTitle("Crm");
        toolbar.setSubtitle("toolbar");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        // 把toolbar作为actionbar.
        setSupportActionBar(toolbar);
        // 取到actionbar之后可以启用或者禁用一些效果.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 抽屉栏布局.
        drawerFragment = (DrawerListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        drawerFragment.setFrwContext(getFrwContext());
        drawerFragment.setup(R.id.fragment_drawer, drawerLayout, toolbar);

        FrwProp[] children = mFrwProp.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                FrwProp child = children[i];
                // Errors are caught per child, so a child with a bad id or fragment spec is logged
                // under TAG and the rest still load.
                try {
                    int id = ResHelper.getIdByName(this, child.getString(FrwPropType.id));
                    Fragment fragment = FrwUtils.createFrwFragment(getFrwContext(), child);
                    if (fragment != null) {
                        FrwUtils.replaceFragment(this, id, fragment, child.getTag());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "e=" + e);
                }
            }
        }
    }

    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
        FrwProp style = null;
        if (mFrwProp != null) {
            style = mFrwProp.getSytle();
        }
        if (style != null) {
            FrwUtils.applyStyleToView(mainLayout, FrwPropType.backgroundColor, style);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The empty string marks an unrecognized item: only settings, edit and share set a
        // message, show a toast and consume the click, and anything else reaches the base
        // handling.
        String instruction = "";
        switch (item.getItemId()){
            case R.id.action_settings:
                instruction += "Click setting";
                break;
            case R.id.action_edit:
                instruction += "Click edit";
                break;
            case R.id.action_share:
                instruction += "Click share";
                break;
        }
        if(!instruction.equals("")){
            Toast.makeText(getFrwContext().getContext(), instruction, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.material_menu, menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public FrwProp onAction(FrwProp frwProp) {
        FrwProp result = null;
        if (frwProp != null) {
            // The action is chosen by the prop's tag converted to FrwActionType; only change_style
            // is handled here.
            FrwProp.FrwActionType actionType = FrwUtils.convertStringToEnum(FrwProp.FrwActionType.class,
                    frwProp.getTag());
            if (actionType != null) {
                switch (actionType) {
                    case change_style: {
                        // The style_id value names a raw JSON resource; when it resolves, the
                        // loaded prop is applied as the new style and a result_ok prop is
                        // returned, otherwise result stays null.
                        int resId = ResHelper.getRawIdByName(this,
                                frwProp.getString(FrwProp.FrwActionType.style_id));
                        if (resId > 0) {
                            FrwProp propFull = RawJsonLoader.load(this, resId, FrwProp.class);
                            applyStyle(propFull);
                            result = new FrwProp.Builder().setTag(FrwProp.FrwActionType.result_ok).build();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Any action not answered above, including a null prop or a style resource that did not
        // resolve, is passed to the base class.
        if (result == null) {
            result = super.onAction(frwProp);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Children get the key-up first through their onKeyUp extension; the activity's own
        // handling runs only when none reports it handled, and when a child did, true is returned
        // and the base handler is skipped.
        final boolean handled = FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onKeyUp,
                new Class[]{int.class, KeyEvent.class}, keyCode, event);
        if (!handled) {
            final boolean parentHandled = super.onKeyUp(keyCode, event);
            return parentHandled;
        }
        return true;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Toast.makeText(this, "Menu item selected -> " + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and closes the screen only when the drawer is already
        // shut.
        if (drawerFragment.isDrawerOpen())
            drawerFragment.closeDrawer();
        else
            super.onBackPressed();
    }

}
