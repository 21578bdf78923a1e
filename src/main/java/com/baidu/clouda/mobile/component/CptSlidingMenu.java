/*
 * A fragment that inflates its own layout, builds a SlidingMenu with a primary and a secondary
 * menu layout, attaches it to the hosting activity and sets a center label from its props. A
 * button click sends a change_style action through the framework context. The back key closes an
 * open menu, and styling applies the prop style's background color to the menu.
 */
package com.baidu.clouda.mobile.component;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwActionType;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.mdui.menu.jeremyfeinstein.slidingmenu.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 侧滑菜单控件
 * 
 */
public class CptSlidingMenu extends FrwFragment implements View.OnClickListener {

	@ViewInject(R.id.centerText)
	private TextView centerTextView;
	@ViewInject(R.id.buttonStyle)
	private Button styleButton;
	
	private SlidingMenu slidingMenu;
	
	@Override
	public void buildSelfContent() {
		// The framework context must be an Activity, since it is cast to one when the menu is
		// attached below.
		mFragmentView = LayoutInflater.from(getFrwContext().getContext()).inflate(R.layout.fragment_slidingmenu, null);
		
		slidingMenu = new SlidingMenu(getFrwContext().getContext());
		slidingMenu.setMenu(R.layout.widget_sliding_menu);
		slidingMenu.setSecondaryMenu(R.layout.widget_tab_item_normal);
		slidingMenu.setMode(2);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity((Activity) getFrwContext().getContext(), 1);
		
		// Injection runs against slidingMenu, not mFragmentView, so the fields bind to views in
		// the menu layouts attached to it.
		ViewUtils.inject(this, slidingMenu);
		
		if(mFrwProp != null && centerTextView != null) {
			centerTextView.setText(mFrwProp.getString(FrwPropType.text));
		}
	}
	
	@OnClick(R.id.buttonStyle)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonStyle:
			// The action carries the fixed style id "raw_pager_style" for the framework to apply.
			FrwProp frwProp = new FrwProp.Builder()
					.setTag(FrwActionType.change_style)
					.setString(FrwActionType.style_id,
							"raw_pager_style").build();
			getFrwContext().notifyAction(frwProp);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed only while a menu is open, and showContent closes it; every other
		// key-up goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null
				&& slidingMenu.isMenuShowing()) {

			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void applySelfStyle() {
		
		// With no props or no style, nothing is applied.
		FrwProp style = mFrwProp != null ? mFrwProp.getSytle() : null;
		if (style != null) {
			FrwUtils.applyStyleToView(slidingMenu, FrwPropType.backgroundColor, style);
		}
	}

}
