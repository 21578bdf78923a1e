/*
 * Builds a screen of nine buttons for coupon and shop operations and sends each button's click
 * through one switch on the view id to its own handler. buildSelfContent inflates the layout,
 * binds the annotated Button fields and the @OnClick method with xUtils ViewUtils, and creates a
 * DataManager for the fragment's context. Clicks can reach onClick only after that binding has
 * run. The handlers are static and take no arguments, so they share no state with the fragment
 * instance.
 */
package com.baidu.clouda.mobile.bundle.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class CouponFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Set from getContext() in buildSelfContent, then reused both for inflating the layout and for
     * creating the DataManager.
     */
    private Context context;
    private static final int INDEX_0 = 0;//按钮一
    private static final int INDEX_1 = 1;//按钮二
    private static final int INDEX_2 = 2;//按钮三
    private static final int INDEX_3 = 3;//按钮四
    private static final int INDEX_4 = 4;//按钮五
    private static final int INDEX_5 = 5;//按钮六
    private static final int INDEX_6 = 6;//按钮七
    private static final int INDEX_7 = 7;//按钮八
    private static final int INDEX_8 = 8;//按钮九

    /**
     * Each Button field below is assigned by ViewUtils.inject in buildSelfContent from the view
     * with the given id, and stays null until then.
     */
    @ViewInject(R.id.Btn_coupon_privilege)
    Button privilegeButton;
    @ViewInject(R.id.Btn_coupon_create)
    Button createButton;
    @ViewInject(R.id.Btn_coupon_update)
    Button updateButton;
    @ViewInject(R.id.Btn_coupon_commit)
    Button commitButton;
    @ViewInject(R.id.Btn_coupon_delete)
    Button deleteButton;
    @ViewInject(R.id.Btn_coupon_pull)
    Button pullButton;
    @ViewInject(R.id.Btn_shop_splistall)
    Button shopListAllButton;
    @ViewInject(R.id.Btn_shop_submit)
    Button shopSubmitButton;
    @ViewInject(R.id.Btn_coupon_pull_single)
    Button pullSingleButton;


    /**
     * Both callbacks only write a debug log; the load id, the data list and the error they receive
     * are all ignored.
     */
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public final void onLoadDataComplete(int loadDataId, List<?> dataList) {
            LogUtils.d1(":");
        }

        @Override
        public final void onLoadDataError(int loadDataId, DataManager.DataError dataError) {
            LogUtils.d1(":");
        }
    };

    /**
     * Null until buildSelfContent runs; each call to that method creates a new instance.
     */
    private DataManager dataManager;

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // The parent's setup runs first, and this fragment then sets mFragmentView to its own
        // inflated layout.
        super.buildSelfContent();

        this.context = getContext();
        // The null parent means the root view's layout params are not applied, which is why the
        // InflateParams lint warning is suppressed above.
        this.mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_slidr_coupon, null);
        // Must follow inflation, because the @ViewInject fields and the @OnClick method are bound
        // against this freshly inflated view.
        ViewUtils.inject(this, mFragmentView);

        dataManager = DataManager.newInstance(context);
    }

    /**
     * Logs the clicked view, then chooses a handler by its id; an id that matches no case does
     * nothing beyond the log line.
     */
    @OnClick({2131493491, 2131493492, 2131493493, 2131493494, 2131493495, 2131493497, 2131493499, 2131493496,
            2131493490, 2131493498})
    @Override
    public void onClick(View v) {
        LogUtils.d1("Button is %s", v);
        switch (v.getId()) {
            case R.id.Btn_coupon_privilege:
                onPrivilegeClick();
                break;

            case R.id.Btn_coupon_create:
                onCreateClick();
                break;

            case R.id.Btn_coupon_update:
                onUpdateClick();
                break;

            case R.id.Btn_coupon_commit:
                onCommitClick();
                break;

            case R.id.Btn_coupon_delete:
                onDeleteClick();
                break;

            case R.id.Btn_coupon_pull:
                onPullClick();
                break;

            case R.id.Btn_shop_splistall:
                onShopListAllClick();
                break;

            case R.id.Btn_coupon_pull_single:
                onPullSingleClick();
                break;

            case R.id.Btn_shop_submit:
                onShopSubmitClick();
                break;

        }
    }

    /**
     * Static and empty, so a click on this button has no effect beyond the log line in onClick.
     */
    private static void onPrivilegeClick() {}

    private static void onCreateClick() {}

    private static void onUpdateClick() {}

    private static void onCommitClick() {}

    private static void onDeleteClick() {}

    private static void onPullClick() {}

    private static void onShopListAllClick() {}

    private static void onPullSingleClick() {
    }

    private static void onShopSubmitClick() {
    }

    private static void onOtherClick() {
    }
}
