/*
 * Re-highlights, on each filter button click, the popup entry the fragment last recorded as
 * selected for that button, reading dateIndex, payIndex or typeIndex directly from the fragment.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.view.View;

import com.baidu.clouda.mobile.component.popupButton.PopupAdapter;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;

/* package */final class OrderListPopupClickListener implements View.OnClickListener {
    final OrderListFragment fragment;
    final PopupButton button;
    final PopupAdapter adapter;

    /* package */OrderListPopupClickListener(OrderListFragment fragment, PopupButton button, PopupAdapter adapter) {
        this.fragment = fragment;
        this.button = button;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The button id decides which stored index applies; any other id leaves the highlight
        // unchanged.
        switch (button.getId()) {
        case R.id.order_date_spinner:
            adapter.setPressPostion(fragment.dateIndex);
            adapter.notifyDataSetChanged();
            break;
        case R.id.order_pay_spinner:
            adapter.setPressPostion(fragment.payIndex);
            adapter.notifyDataSetChanged();
            break;
        case R.id.order_type_spinner:
            adapter.setPressPostion(fragment.typeIndex);
            adapter.notifyDataSetChanged();
            break;
        }
    }
}
