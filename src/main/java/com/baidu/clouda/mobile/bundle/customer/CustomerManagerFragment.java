/*
 * Shows a vertical list with two entries, the customer list and customer distribution, and opens
 * the matching slide-in activity when one is tapped. Each entry's id is its title string resource,
 * and the same id is the key that onSelectItem switches on. The fragment acts as the click
 * listener for every row. It reads the chosen item from the clicked view's tag.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerManageRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerManageRecyclerAdapter.SelectListItem;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CustomerManagerFragment extends FrwFragment implements View.OnClickListener {
    @ViewInject(R.id.customerManageRecycler)
    private RecyclerView recycler;
    /**
     * Captured in buildSelfContent; it must be set before the items are built or an activity is
     * started, because both use it.
     */
    private Context context;
    private List<SelectListItem> selectItems;
    private CustomerManageRecyclerAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    protected void buildSelfContent() {
        // The steps inline what initSelectItems and then setupRecycler do: build the two items,
        // then attach a vertical layout manager and the adapter.
        super.buildSelfContent();

        do {
            context = getContext();
            // 取得UI
            mFragmentView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_customer_manage_layout, null);

            ViewUtils.inject(this, mFragmentView);
            selectItems = new ArrayList<CustomerManageRecyclerAdapter.SelectListItem>();
            SelectListItem listItem = new SelectListItem();
            listItem.setId(R.string.customer_manage_list_titile);
            listItem.setItemIconResId(R.drawable.customer_plugin_icon_list_selector);
            listItem.setItemText(context.getString(R.string.customer_manage_list_titile));
            SelectListItem distributeListItem = new SelectListItem();
            distributeListItem.setId(R.string.customer_manage_distribute_titile);
            distributeListItem.setItemIconResId(R.drawable.customer_plugin_icon_distribute_selector);
            distributeListItem
                    .setItemText(context.getString(R.string.customer_manage_distribute_titile));
            selectItems.add(listItem);
            selectItems.add(distributeListItem);

            // If the layout lacks the customerManageRecycler view, injection leaves recycler null
            // and the list is left without an adapter.
            if (null == recycler || null == selectItems) {
                // 检查布局文件是否有错误。
                break;
            }

            // 布局管理
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // 设置为垂直列表
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutManager);

            // The fragment is passed as the click listener, so every row click reaches onClick
            // below.
            adapter = new CustomerManageRecyclerAdapter(selectItems);
            adapter.setOnClickListener(this);
            recycler.setAdapter(adapter);
        } while (false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initSelectItems() {
        // Needs context to be set first, because it resolves the titles with context.getString.
        selectItems = new ArrayList<CustomerManageRecyclerAdapter.SelectListItem>();
        SelectListItem listItem = new SelectListItem();
        listItem.setId(R.string.customer_manage_list_titile);
        listItem.setItemIconResId(R.drawable.customer_plugin_icon_list_selector);
        listItem.setItemText(context.getString(R.string.customer_manage_list_titile));
        SelectListItem distributeListItem = new SelectListItem();
        distributeListItem.setId(R.string.customer_manage_distribute_titile);
        distributeListItem.setItemIconResId(R.drawable.customer_plugin_icon_distribute_selector);
        distributeListItem.setItemText(context.getString(R.string.customer_manage_distribute_titile));
        selectItems.add(listItem);
        selectItems.add(distributeListItem);
    }

    /**
     * Needs recycler to be injected and selectItems to be built first; otherwise it returns
     * without doing anything.
     */
    private void setupRecycler() {
        do {
            if (null == recycler || null == selectItems) {
                // 检查布局文件是否有错误。
                break;
            }

            // 布局管理
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // 设置为垂直列表
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutManager);

            adapter = new CustomerManageRecyclerAdapter(selectItems);
            adapter.setOnClickListener(this);
            recycler.setAdapter(adapter);
        } while (false);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views whose tag is not a SelectListItem are ignored.
        Object obj = v.getTag();
        if (obj instanceof SelectListItem) {
            onSelectItem(obj);
        }
    }

    private void onSelectItem(Object item) {
        // The string resource id set as the item id picks the screen to open; an unknown id does
        // nothing.
        switch (((SelectListItem) item).getId()) {
        case R.string.customer_manage_list_titile:
            startCustomerList();
            break;
        case R.string.customer_manage_distribute_titile:
            startDistributeList();
            break;
        default:
            break;
        }
    }

    private void startCustomerList() {
        // Opens the customer list screen without extra arguments.
        ActivityUtils.startSlidrContactActivity(context,
                ActivityUtils.FrwBusType.raw_slidr_customer_list, null, null);
    }

    private void startDistributeList() {
        ActivityUtils.startSlidrContactActivity(context,
                ActivityUtils.FrwBusType.raw_slidr_plugin_customer_distribute, null, null);
    }

}
