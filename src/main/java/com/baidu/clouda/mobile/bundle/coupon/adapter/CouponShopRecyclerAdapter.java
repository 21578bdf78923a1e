/*
 * Adapter that lists shops, each with its name and a checkbox that mirrors the entity's isSelected
 * flag. The adapter starts with its own empty list. Each row stores its shop entity as the tag on
 * both the root view and the checkbox, so the shared click listener can find the shop from either
 * view.
 */
package com.baidu.clouda.mobile.bundle.coupon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.coupon.response.CouponShopListResponse;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CouponShopRecyclerAdapter extends RecyclerView.Adapter<CouponShopRecyclerAdapter.ShopRecyclerViewHolder> {

	private List<CouponShopListResponse.CouponShopEntity> shopList;
	private View.OnClickListener clickListener;
	private Context context;

	public CouponShopRecyclerAdapter(Context context) {
	   shopList = new ArrayList<CouponShopListResponse.CouponShopEntity>();
	   this.context = context;
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Null input is ignored: the current rows stay and no refresh is sent. Otherwise the items are
	 * copied into the adapter's own list.
	 */
	public void replaceData(List<CouponShopListResponse.CouponShopEntity> newFunList) {

		if (newFunList != null) {

			if (shopList != null) {
				shopList.clear();
				shopList.addAll(newFunList);
			} else {
				shopList = newFunList;
			}
			this.notifyDataSetChanged();
		}
	}


	@Override
	public int getItemCount() {
		return shopList != null ? shopList.size() : 0;
	}

	@Override
	public void onBindViewHolder(ShopRecyclerViewHolder holder, int positon) {

		CouponShopListResponse.CouponShopEntity entity = shopList.get(positon);
		if (entity != null) {
			holder.itemTitle.setText(entity.spName);
			holder.itemCheckBox.setChecked(entity.isSelected);
			holder.setTag(entity);
		}
	}

	@Override
	public ShopRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the context given to the constructor, not the parent's.
		View view = LayoutInflater.from(context).inflate(R.layout.coupon_fragment_shop_list_item, parent, false);
		return new ShopRecyclerViewHolder(view, clickListener);
	}

	public static class ShopRecyclerViewHolder extends RecyclerView.ViewHolder {

		@ViewInject(R.id.itemText)
		public TextView itemTitle;
		@ViewInject(R.id.itemCheckBox)
		public CheckBox itemCheckBox;
		private View rootView;

		public ShopRecyclerViewHolder(View itemView, View.OnClickListener onClickListener) {
			super(itemView);
			rootView = itemView;
			ViewUtils.inject(this, rootView);
			// Only the root view gets the listener; the checkbox gets the tag too, through setTag,
			// for handlers placed on it.
			rootView.setOnClickListener(onClickListener);
		}

		public void setTag(Object tag) {
			rootView.setTag(tag);
			if (itemCheckBox != null) {
				itemCheckBox.setTag(tag);
			}
		}

	}
}
