/*
 * Shows the saved quick messages in a list, or a placeholder layout when the list has no rows.
 * Tapping a row returns that message's content to the caller through finishByResult. A long press
 * opens a two-option dialog that starts the modify or delete dialog activity for that entry. The
 * adapter reloads through initData when either activity returns RESULT_OK, and when a
 * notifyUpdateQuickMsgRecord global action arrives on the subscriber registered in onCreate and
 * removed in onDestroy. onCreateView sets listView and adapter, so it must run before onResume and
 * the callbacks that use them.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.android.imbclient.adapters.QuickMsgAdapter;
import com.baidu.android.imbclient.ui.widget.quickmsgview.QuickMsgListView;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class QuickMsgMoreFragment extends FrwFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private Activity activity;
    /**
     * Holds this instance so the anonymous dialog listener in onItemLongClick can pass the
     * fragment as the result target of startDialogActivityForResult.
     */
    private FrwFragment fragment;

    @ViewInject(R.id.bd_im_chat_quickmsg_more_listview)
    private QuickMsgListView listView;

    @ViewInject(R.id.bd_im_chat_quickmsg_more_no_msg)
    private RelativeLayout noMsgView;

    private QuickMsgAdapter adapter;

    /**
     * Reacts only to global actions whose params tag converts to
     * CrmParamType.notifyUpdateQuickMsgRecord; actions with null params, or with a tag that
     * converts to null, are ignored.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public final void onPublish(TplEventHub.OnGlobalAction msg) {
            TplEventHub.OnGlobalAction action = (TplEventHub.OnGlobalAction) msg;
            if (action.params != null) {
                TplEventHub.CrmParamType event = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                        action.params.getTag());
                LogUtils.d1("action is %s", event);
                if (event != null)
                    switch (event) {
                    case notifyUpdateQuickMsgRecord:
                        // initData refreshes the adapter's backing data, and notifyDataSetChanged
                        // then redraws the rows from it.
                        adapter.initData();
                        adapter.notifyDataSetChanged();
                    default:
                        break;
                    }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        fragment = this;
        // Paired with unsubscribe in onDestroy, so updates are received for the whole life of the
        // fragment, even while its view is not showing.
        globalActionSubscriber.subsribe(getContext().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        globalActionSubscriber.unsubscribe();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.bd_im_quickmsg_addmore, null);
        // Fills the @ViewInject fields listView and noMsgView from the inflated layout; everything
        // below that touches them depends on this running first.
        ViewUtils.inject(this, mFragmentView);
        LogUtils.d1(".");
        adapter = new QuickMsgAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter.notifyDataSetChanged();
        // getCount reports the adapter's rows, so an empty store switches straight to the
        // placeholder.
        if (listView.getCount() == 0) {
            showEmptyView();
        }
        return mFragmentView;
    }

    private void setupList() {
        LogUtils.d1(".");
        adapter = new QuickMsgAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter.notifyDataSetChanged();
        if (listView.getCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * Only hides the list and shows the placeholder; onResume is what switches back when rows
     * exist again.
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        noMsgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates both views on every resume, so a list that gained rows while paused is
        // shown again and the placeholder hidden.
        if (listView.getCount() == 0) {
            showEmptyView();
        } else {
            listView.setVisibility(View.VISIBLE);
            noMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d1("parent is %s , position is %s , id is + %s", parent.toString(), position, id);
        QuickMsgEntity data = (QuickMsgEntity) parent.getAdapter().getItem(position);
        LogUtils.d1("content is " + data.getContent());
        Intent intent = new Intent();
        intent.putExtra("content", data.getContent());
        // Result code 3 with a "content" extra hands the tapped message text back to the caller
        // and closes this screen.
        finishByResult(3, intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d1("parent is %s , position is %s , id is + %s", parent.toString(), position, id);
        // Final so the dialog's row listener can still read the long-pressed entry after this
        // method returns.
        final QuickMsgEntity data = (QuickMsgEntity) parent.getAdapter().getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view1 = inflater.inflate(R.layout.bd_im_quickmsg_item_longclick, null);
        // Labels for the dialog rows; the switch below treats position 0 as modify and position 1
        // as delete.
        String[] items = getResources().getStringArray(R.array.quick_msg_dialog);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.bd_im_quickmsg_morefragment_longclick_item, items);
        ListView listView1 = (ListView) view1.findViewById(R.id.bd_im_quickmsg_item_longclick_list);
        listView1.setAdapter(arrayAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        // Set after show() so the custom view replaces the content the AlertDialog installs when
        // it is first shown.
        dialog.getWindow().setContentView(view1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Dismissed before dispatching, so the dialog closes whichever row was chosen.
                dialog.dismiss();
                switch (position) {
                case 0:
                    intent.putExtra("content", data.getContent());
                    // Request code 0 for modify and 1 for delete; both carry the message text as
                    // "content".
                    ActivityUtils.startDialogActivityForResult(activity, fragment,
                            ActivityUtils.FrwBusType.raw_dialog_quick_msg_more_modify, null, intent, 0);
                    break;
                case 1:
                    intent.putExtra("content", data.getContent());
                    ActivityUtils.startDialogActivityForResult(activity, fragment,
                            ActivityUtils.FrwBusType.raw_dialog_quick_msg_more_delete, null, intent, 1);
                default:
                    break;
                }
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d1("resultCode is %s", resultCode);
        // Branches on resultCode only, so modify and delete both trigger a reload on RESULT_OK and
        // every other result is ignored.
        switch (resultCode) {
        case Activity.RESULT_OK:
            adapter.initData();
            adapter.notifyDataSetChanged();
            if (listView.getCount() == 0) {
                showEmptyView();
            }
            break;
        }
    }

}
