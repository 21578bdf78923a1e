/*
 * A tab entry showing a label, an icon and a count badge. Its constructors neither inflate nor
 * inject, so each accessor binds the child views on its first call, and those views must come from
 * the XML the item was inflated from.
 */
package com.baidu.clouda.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CptTabItem extends LinearLayout {

	@ViewInject(R.id.itemText)
	private TextView textView;
	@ViewInject(R.id.itemImage)
	private ImageView imageView;
	@ViewInject(R.id.itemRightIcon)
	private TextView rightIconView;
	
	private static final float MIN_ALPHA = 168;

	public CptTabItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CptTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CptTabItem(Context context) {
		super(context);
	}

	/**
	 * The icon is looked up by drawable name; an id of zero or less leaves the current image
	 * unchanged.
	 */
	public void setTabText(String tabText, String iconName) {
		if(textView == null){
			ViewUtils.inject(this);
		}
		
		if(textView != null){
			textView.setText(tabText);
		}
		
		if(imageView != null){
			int resId = ResHelper.getDrawableIdByName(getContext(), iconName);
			if(resId > 0){
				imageView.setImageResource(resId);
			}
		}
	}
	
	public String getTabText(){
	    if(textView == null){
	        ViewUtils.inject(this);
	    }
	    String text = textView != null ? textView.getText().toString() : null;
	    return text;
	}
	
	public void setRightIconText(int num) {
		
		LogUtils.d1("@@@@num is %s", num);
		
		if(rightIconView == null){
			ViewUtils.inject(this);
		}
		
		// Negative counts are ignored, and 0 hides the badge with INVISIBLE, keeping its space. 1
		// through 99 are shown as is, and 150 shows "99+".
		if(rightIconView != null && num >= 0){

			rightIconView.setVisibility(View.VISIBLE);
			if(num > 99){
				rightIconView.setText("99+");
			} else if(num == 0){
				rightIconView.setVisibility(View.INVISIBLE);
			} else {
				rightIconView.setText(String.valueOf(num));
			}
		}
	}
	
	/**
	 * Clamps only the lower end to 168, so 100 becomes 168 while 200 stays 200. A background
	 * drawable must be set.
	 */
	public void setTabAlpha(float alpha) {
		if(alpha < MIN_ALPHA){
			alpha = MIN_ALPHA;
		}
		getBackground().setAlpha((int)alpha);
	}
}
