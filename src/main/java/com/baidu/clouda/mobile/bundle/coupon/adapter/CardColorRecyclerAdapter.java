/*
 * Adapter that shows one image per ColorEntity and keeps the selection as isSelected flags on the
 * entities themselves. Each row's root view gets the shared click listener, and its entity as tag,
 * so the listener can tell which color was tapped. Selection can be set by color id or by 0-based
 * position, and is read back as a 1-based position.
 */
package com.baidu.clouda.mobile.bundle.coupon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.clouda.mobile.bundle.coupon.entity.ColorEntity;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 卡券颜色列表数据适配器
 *
 */
public class CardColorRecyclerAdapter extends RecyclerView.Adapter<CardColorRecyclerAdapter.ColorRecyclerViewHolder>{
	
	/**
	 * Held by reference: replaceData clears and refills this same list, so the caller's list
	 * passed to the constructor changes too.
	 */
	private List<ColorEntity> colorList;
	private View.OnClickListener clickListener;
	
	public CardColorRecyclerAdapter(List<ColorEntity> list) {
		colorList = list;
	}
	
	/**
	 * Call this before rows are created; the listener is handed over in onCreateViewHolder, so
	 * holders that already exist keep the old one.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Null input empties the list; otherwise the new items are copied into the existing list.
	 */
	public void replaceData(List<ColorEntity> newColorList) {
		
		if(newColorList != null){
			
			if(colorList != null){
				colorList.clear();
				colorList.addAll(newColorList);
			} else {
				colorList = newColorList;
			}
		} else {
			if(colorList != null){
				colorList.clear();
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * 高亮显示指定颜色的item
	 *
	 */
	public void hightLightSelect(int colorId) {
		if (colorList != null) {
			for (ColorEntity color : colorList) {
				// Every entry with a matching id is selected and all others are cleared; an id
				// that matches nothing leaves none selected.
				if(color.colorId == colorId) {
					color.isSelected = true;
					continue;
				}
				color.isSelected = false;
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 按位置设置选中项
	 *
	 */
	public void setSelectItemSequence(int sequence) {
		if(colorList != null){
			for (int i = 0; i < colorList.size(); i++) {
				
				ColorEntity menu = colorList.get(i);
				// A sequence outside 0 to size-1 leaves every item unselected.
				if(i == sequence){ // 选中项置为true
					
					menu.isSelected = true;
				} else {

					menu.isSelected = false;
				}
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取选中项的序列
	 *
	 */
	public int getSelectItemSequence(){
		
		// Returns -1 when nothing is selected, and the last selected index plus one otherwise. For
		// example, setSelectItemSequence(1) followed by this call returns 2.
		int sequence = -1;
		if(colorList != null){
			for(int i = 0; i < colorList.size(); i++){
				
				ColorEntity menu = colorList.get(i);
				if(menu.isSelected){
					
					sequence = i + 1;
				}
			}
		}
		return sequence;
	}
	
	@Override
	public int getItemCount() {
		return colorList != null ? colorList.size() : 0;
	}

	public ColorEntity getItem(int pos){
		return colorList != null ? colorList.get(pos) : null;
	}
	
	@Override
	public void onBindViewHolder(ColorRecyclerViewHolder holder, int positon) {
		ColorEntity entity = colorList.get(positon);
		holder.itemImage.setImageResource(entity.colorIconResId);
		holder.itemImage.setSelected(entity.isSelected);
		// The tag lets the shared click listener recover the tapped ColorEntity from the view.
		holder.setTag(entity);
	}

	@Override
	public ColorRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_color_item, parent, false);
		return new ColorRecyclerViewHolder(view, clickListener);
	}

	public static class ColorRecyclerViewHolder extends RecyclerView.ViewHolder {
		
		@ViewInject(R.id.itemImage)
		public ImageView itemImage;
		private View rootView;
		
		public ColorRecyclerViewHolder(View itemView, View.OnClickListener listener) {
			super(itemView);
			rootView = itemView;
			rootView.setOnClickListener(listener);
			ViewUtils.inject(this, rootView);
		}
		
        public void setTag(Object tag) {
        	rootView.setTag(tag);
        }
	}
}
