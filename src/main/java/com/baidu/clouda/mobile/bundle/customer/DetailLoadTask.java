/*
 * Merges a customer-detail response into the fragment's customer entity and builds the card
 * entries in the background, then refreshes the cards and any changed header parts on the UI
 * thread. While parsing, it records in the updateFlags bitmask which header fields changed, and
 * onPostExecute reads that mask to refresh just those views.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaCustomerDetail;
import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * A raw AsyncTask whose params are the single-element ZhiDaCustomerDetail array given by
 * loadDetail.
 */
final class DetailLoadTask extends AsyncTask {
    final CustomerDetailFragment fragment;
    private int updateFlags = CustomerDetailFragment.FLAG_NONE;

    DetailLoadTask(CustomerDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return parseDetail((ZhiDaCustomerDetail[]) params);
    }

    /**
     * parseDetail always returns an array, so the cards are always updated. For example, a changed
     * portrait and name give flags 1|2 = 3, and applyFlags(3) refreshes both.
     */
    @Override
    protected final void onPostExecute(Object result) {
        SparseArray<DataEntity> value = (SparseArray<DataEntity>) result;
        if (value != null) {
            fragment.updateCards(value);

            if (updateFlags != CustomerDetailFragment.FLAG_NONE) {
                fragment.applyFlags(updateFlags);
            }
        }
    }

    /**
     * Portrait, display name and remark are copied only when they differ, and each change sets its
     * flag bit. crmId and imId are overwritten every time. Even with no detail, placeholder
     * entries are built. An exception is logged, and whatever entries were made so far are
     * returned.
     */
    private SparseArray<DataEntity> parseDetail(ZhiDaCustomerDetail... params) {
        SparseArray<DataEntity> list = new SparseArray<DataEntity>();
        try {
            final ZhiDaCustomerDetail param = params != null && params.length > 0 ? params[0] : null;
            if (param != null && fragment.customerEntity != null) {
                // 头像
                if (!TextUtils.equals(fragment.customerEntity.portrait, param.portrait)) {
                    fragment.customerEntity.portrait = param.portrait;
                    updateFlags |= CustomerDetailFragment.FLAG_PORTRAIT;
                }
                // 昵称
                if (!TextUtils.equals(fragment.customerEntity.displayName, param.displayname)) {
                    fragment.customerEntity.displayName = param.displayname;
                    updateFlags |= CustomerDetailFragment.FLAG_NAME;
                }
                // 备注
                if (!TextUtils.equals(fragment.customerEntity.remarkName, param.remarkName)) {
                    fragment.customerEntity.remarkName = param.remarkName;
                    updateFlags |= CustomerDetailFragment.FLAG_REMARK;
                }
                fragment.customerEntity.crmId = param.id;
                fragment.customerEntity.imId  = param.uk;
            }

            fragment.buildFieldEntries(list, param);
        } catch (Exception e) {
            LogUtils.errorNoTag("e=" + e);
        }

        return list;
    }

    /**
     * Same merge as parseDetail, filling the caller's array with no exception handling.
     */
    private void applyDetail(SparseArray<DataEntity> list, ZhiDaCustomerDetail... params) {
        final ZhiDaCustomerDetail param = params != null && params.length > 0 ? params[0] : null;
        if (param != null && fragment.customerEntity != null) {
            // 头像
            if (!TextUtils.equals(fragment.customerEntity.portrait, param.portrait)) {
                fragment.customerEntity.portrait = param.portrait;
                updateFlags |= CustomerDetailFragment.FLAG_PORTRAIT;
            }
            // 昵称
            if (!TextUtils.equals(fragment.customerEntity.displayName, param.displayname)) {
                fragment.customerEntity.displayName = param.displayname;
                updateFlags |= CustomerDetailFragment.FLAG_NAME;
            }
            // 备注
            if (!TextUtils.equals(fragment.customerEntity.remarkName, param.remarkName)) {
                fragment.customerEntity.remarkName = param.remarkName;
                updateFlags |= CustomerDetailFragment.FLAG_REMARK;
            }
            fragment.customerEntity.crmId = param.id;
            fragment.customerEntity.imId  = param.uk;
        }

        fragment.buildFieldEntries(list, param);
    }

    /**
     * Same UI step as onPostExecute for an already built array.
     */
    private void notifyResult(SparseArray<DataEntity> list) {
        if (list != null) {
            fragment.updateCards(list);
            if (updateFlags != CustomerDetailFragment.FLAG_NONE) {
                fragment.applyFlags(updateFlags);
            }
        }
    }
}
