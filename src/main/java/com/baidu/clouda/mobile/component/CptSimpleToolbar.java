/*
 * A toolbar fragment that builds its view from a toolbar layout with a menu layout inflated into
 * it. It fills the title, action text and back-button visibility from its FrwProp, preferring the
 * intent's user_name over the prop title. From onCreate to onDestroy it listens for toolbar
 * messages that retitle the bar or show or hide the action. A back click calls the activity's back
 * handling, and an action click is republished through CustomerHelper.
 */
package com.baidu.clouda.mobile.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 基本顶部标题栏，提供标题、左侧显示、左侧返回按钮、右侧按钮、右侧按钮文本等显示和隐藏功能，接受TplEventHub标题栏控制回调，并执行相关控制
 */
@SuppressLint("InflateParams")
public class CptSimpleToolbar extends FrwFragment implements View.OnClickListener {

	@ViewInject(R.id.itemTitle)
	private TextView titleView;
	@ViewInject(R.id.itemAction)
	private LinearLayout actionView;
	@ViewInject(R.id.itemActionText)
	private TextView actionTextView;
	@ViewInject(R.id.itemReturn)
	private ViewGroup returnView;

	private Context context;
	private LayoutInflater inflater;
	private View menuView;
	/**
	 * Read once from the hosting intent during buildSelfContent; when set, it overrides the prop
	 * title.
	 */
	private String userName;

	@Override
	public void buildSelfContent() {
		
		context = getContext();
		inflater = LayoutInflater.from(context);
		// A null root keeps mFragmentView standalone, and it is injected at once so the fields in
		// the toolbar layout are bound.
		mFragmentView = inflater.inflate(R.layout.fragment_toolbar, null);
		ViewUtils.inject(this, mFragmentView);
		
		// loadUserName must run before setupMenuView, because setTitleText reads userName.
		loadUserName();
		setupMenuView();
	}

	private void setupMenuView() {
		
		// Without a view or props the menu layout is not inflated, and the title, action and back
		// button keep their layout defaults.
		if(mFragmentView == null || mFrwProp == null){
			return;
		}
		
		// Using mFragmentView as root attaches the menu layout to it, which needs it to be a
		// ViewGroup; injecting again against menuView binds the fields for the setters below.
		menuView = inflater.inflate(R.layout.fragment_simple_menu,(ViewGroup) mFragmentView);
		ViewUtils.inject(this, menuView);

		setTitleText();
		setActionText();
		setupBackVisibility();
	}
	
	private void loadUserName() {
		// If the context or its intent is null, userName stays null and the prop title is used.
		if (getFrwContext() != null && getFrwContext().getIntent() != null) {
			userName = getFrwContext().getIntent().getString("user_name");
		}
	}
	
	private void setActionText() {
		
		String actionText = mFrwProp.getString(FrwPropType.actionText);
		// Empty or missing action text leaves actionView at its layout visibility; nothing hides
		// it here.
		if (!TextUtils.isEmpty(actionText)) {
			actionView.setVisibility(View.VISIBLE);
			actionTextView.setText(actionText);
		}
	}

	private void setTitleText() {
		
		// A user_name of "Sales" gives the title "Sales" whatever the prop's title says.
		if (!TextUtils.isEmpty(userName)) {
			titleView.setText(userName);
		} else {
			titleView.setText(mFrwProp.getString(FrwPropType.title));
		}
		
	}
	
	private void setupBackVisibility() {
		
		// backHide defaults to false; INVISIBLE keeps the button's space so the rest of the bar
		// does not shift.
		if (mFrwProp.getBoolean(FrwPropType.backHide, false)) {
			returnView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	@OnClick({ R.id.itemReturn, R.id.itemAction })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemReturn:
			getActivity().onBackPressed();
			break;
		case R.id.itemAction:
			// The published id here is always R.id.itemAction.
			CustomerHelper.publishToolbarClickAction(getFrwContext(), v.getId());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The subscription lives from onCreate until onDestroy, where it is released.
		toolbarSubscriber.subsribe(getFrwContext());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		toolbarSubscriber.unsubscribe();
	}

	private final Subscribe<TplEventHub.OnToolbarAction> toolbarSubscriber = new Subscribe<TplEventHub.OnToolbarAction>() {
		
		@Override
		public void onPublish(TplEventHub.OnToolbarAction message) {

			TplEventHub.OnToolbarAction toolbarAction = message;
			
			handleToolbarAction(toolbarAction);
		}
		
		private void handleToolbarAction(TplEventHub.OnToolbarAction toolbarAction) {
  
	        // Messages without params are ignored, as are tags that convert to no CrmParamType.
	        if (toolbarAction.params != null) {
  
	            TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, toolbarAction.params.getTag());
	            if (paramType != null) {
	                switch (paramType) {
	                case notifyToolbarTitle:
	                    if (titleView != null) {
	                        String newTitle = toolbarAction.params.getString(TplEventHub.CrmParamType.newTitle);
	                        titleView.setText(newTitle);
	                    }
	                    break;
	                case notifyToolbarAction:
	                    if (actionView != null) {
	                        // enabled defaults to false, so a notifyToolbarAction message without
	                        // that flag hides the action with GONE, removing its space.
	                        boolean enabled = toolbarAction.params.getBoolean(TplEventHub.CrmParamType.enabled, false);
	                        actionView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	                    }
	                    break;
	                default:
	                    break;
	                }
	            }
	        }
	    }
	};
}
