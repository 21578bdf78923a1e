package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.crm.R;

import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;

/** Test helpers of the commodity area: a signed-in owner of shop 2001, and reading the list rows. */
class CommodityPages {

    /** Signs in 湖畔老板 and makes his shop 2001 the current one, as the shop list does. */
    static void signInWithShop() throws Exception {
        signIn("20001", "hupan", "湖畔老板");
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = "2001";
        shop.sid = "s2001";
        shop.name = "湖畔茶舍";
        shop.status = 4;
        ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                ZhiDaHelper.transformEntityToJson(shop));
    }

    /** The workbench activity that opens the plugin pages (any activity context will do). */
    static Activity caller() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Lays the list out and returns the row view at a position (null if not laid out). */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static Callable<Boolean> itemCount(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }
}
