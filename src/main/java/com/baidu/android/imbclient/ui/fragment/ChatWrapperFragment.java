/*
 * Hosts the IM area as a wrapper that keeps two child fragments in the imCotainer view: the chat
 * record fragment, added once the activity exists, and the chat contact fragment, added the first
 * time it is requested. Switching is driven by global actions received through the TplEventHub
 * subscription, which is opened in onCreate and closed in onDestroy; each switch hides the other
 * child and shows the requested one by its tag. While building its content the fragment also
 * passes the current ZhiDa app id and the login bduss to AccountManager, and a successful callback
 * republishes that app id through ChatRecordHelper.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.baidu.android.imbclient.mgr.ChatRecordHelper;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ISwitchZhidaListener;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwActivity;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;

public class ChatWrapperFragment extends FrwFragment {
    /**
     * context and activity hold the same object, set in buildSelfContent; the cast assumes the
     * host is a FrwActivity.
     */
    private Context context;
    private FrwContext frwContext;

    private ChatRecordFragment chatRecordFragment;

    private ChatContactFragment chatContactFragment;

    private FrwActivity activity;

    private String bduss;

    /**
     * Stays 0 unless the current ZhiDa entity yields a non-empty id; the listener reads this field
     * when the callback arrives, not when the request was sent.
     */
    private long appId = 0;

    // Switches between the chat record and chat contact fragments on request
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public final void onPublish(TplEventHub.OnGlobalAction msg) {
            handleGlobalAction((TplEventHub.OnGlobalAction) msg);
        }

        private void handleGlobalAction(TplEventHub.OnGlobalAction action) {
            // Actions without params carry no tag to switch on, so they are ignored.
            if (action.params != null) {
                handleParams(action);
            }
        }

        private void handleParams(TplEventHub.OnGlobalAction action) {
            // The params tag is mapped to a CrmParamType constant; the null check below skips a
            // tag the helper could not map.
            TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                    action.params.getTag());
            if (type != null) {
                switch (type) {
                    case notifyChatWrapper: {
                        String tag = action.params.getString(TplEventHub.CrmParamType.chatFragmentTag);
                        if (!TextUtils.isEmpty(tag)) {
                            // These literals must match the tags used when the children are added,
                            // or findFragmentByTag and showFragment would not find them.
                            if (TextUtils.equals(tag, "chatrecord_tag")) {
                                showChatRecord(tag);
                            } else if (TextUtils.equals(tag, "chatcontact_tag")) {
                                showChatContact(tag);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        private void showChatRecord(String tag) {
            // The record fragment is already added in onActivityCreated, so showing it by tag is
            // enough here.
            hideFragment(chatContactFragment);
            FrwUtils.showFragment(activity, R.id.imCotainer, tag);
        }

        private void showChatContact(String tag) {
            hideFragment(chatRecordFragment);
            // The contact fragment is added on its first request; after that the same instance is
            // found by tag and only shown.
            if (activity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
                FrwUtils.addFragment(activity, R.id.imCotainer, chatContactFragment, "chatcontact_tag");
            } else {
                FrwUtils.showFragment(activity, R.id.imCotainer, tag);
            }
        }
    };

    private ISwitchZhidaListener switchZhidaListener = new ISwitchZhidaListener() {
        @Override
        public void onSwitchZhidaResult(int i, String str) {
            LogUtils.d1("errorCode=" + i + ",errorMsg=" + str + ",mAppId=" + ChatWrapperFragment.this.appId);
            // Only errorCode 0 is treated as success; any other code is just logged.
            if (i == 0) {
                ChatRecordHelper.publishChatAppIdChangedAction(ChatWrapperFragment.this.context, i, ChatWrapperFragment.this.appId);
            }
        }
    };

    @Override
    protected void buildSelfContent() {
        this.context = getContext();
        this.activity = (FrwActivity) this.context;
        this.frwContext = getFrwContext();
        this.mFragmentView = LayoutInflater.from(this.context).inflate(R.layout.fragment_im_wrapper_layout, null);
        ViewUtils.inject(this.mFragmentView);
        // With no id, appId keeps its previous value, initially 0, and that value is still sent to
        // AccountManager.
        String zhiDaId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(this.context));
        if (!TextUtils.isEmpty(zhiDaId)) {
            this.appId = Long.parseLong(zhiDaId);
        }
        this.bduss = LoginManager.getInstance().getBduss();
        AccountManager.setZhidaAppid(this.context, this.appId, this.bduss, this.switchZhidaListener);
    }

    /**
     * Repeats the app id lookup and AccountManager registration done at the end of
     * buildSelfContent.
     */
    private void refreshZhidaAppId() {
        String zhiDaId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(this.context));
        if (!TextUtils.isEmpty(zhiDaId)) {
            this.appId = Long.parseLong(zhiDaId);
        }
        this.bduss = LoginManager.getInstance().getBduss();
        AccountManager.setZhidaAppid(this.context, this.appId, this.bduss, this.switchZhidaListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chatRecordFragment = new ChatRecordFragment();
        // The contact fragment receives frwContext as it stands at this point.
        this.chatContactFragment = new ChatContactFragment(this.frwContext);
        // Paired with unsubscribe in onDestroy, so switch actions are handled for the whole life
        // of this fragment.
        this.globalActionSubscriber.subsribe();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adding under chatrecord_tag here is what lets showChatRecord later find this child by
        // tag.
        FrwUtils.addFragment(this.activity, R.id.imCotainer, this.chatRecordFragment, "chatrecord_tag");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.globalActionSubscriber.unsubscribe();
    }

    private void hideFragment(FrwFragment frwFragment) {
        // A null frwContext or argument makes this a no-op.
        if (this.frwContext != null && frwFragment != null) {
            FragmentManager supportFragmentManager = this.frwContext.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = null;
            if (supportFragmentManager != null) {
                fragmentTransaction = supportFragmentManager.beginTransaction();
            }
            if (fragmentTransaction != null) {
                // The argument only selects which field to hide; the instance hidden is the
                // matching field, not the argument itself.
                if (frwFragment instanceof ChatRecordFragment) {
                    fragmentTransaction.hide(this.chatRecordFragment);
                } else if (frwFragment instanceof ChatContactFragment) {
                    fragmentTransaction.hide(this.chatContactFragment);
                }
                // commitAllowingStateLoss lets the hide go through even after the host state has
                // been saved, at the cost of that change being lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
