/*
 * Feeds a RecyclerView with ZhiDaEntity items: shop entries become rows with name, status label
 * and color, address and phone, and an empty-state row and a loading footer row are chosen by the
 * item's runtime class. The list mutators edit dataList and notify RecyclerView, which then calls
 * getItemViewType, onCreateViewHolder and onBindViewHolder for each row. onCreateViewHolder stores
 * the Context and the last inflated view in fields that binding and the view lookup helpers read,
 * so those only work after a holder has been created. The holder wires the shared click listener,
 * and binding tags the clickable view with its entity so the listener can tell which item was
 * clicked.
 */
package com.baidu.clouda.mobile.bundle.shop2map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.shop2map.ShopToMapListEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ShopToMapListRecycleAdapter extends RecyclerView.Adapter<ShopToMapListRecycleAdapter.ItemRecycleViewHolder> {
	/**
	 * View type codes returned by getItemViewType and mapped to layouts by getLayoutResId and to
	 * click wiring by the holder constructor.
	 */
	public static final int VIEW_TYPE_LIST_NORMAL = 10; // 店面管理中填写ListItem的值
	public static final int VIEW_TYPE_LIST_EMPTY = 11;
	public static final int VIEW_TYPE_BOTTOM_VIEW = 12;

	private View.OnClickListener itemClickListener;
	private List<ZhiDaEntity> dataList = new ArrayList<ZhiDaEntity>();
	private View inflatedView;
	/**
	 * Lookup cache keyed by view resource id, filled from inflatedView by findCachedView and
	 * obtainView and never cleared.
	 */
	private SparseArray<View> viewCache = null;
	/**
	 * Maps adapter position to the root view last bound there; it is exposed by
	 * getSparseArrayView.
	 */
	private SparseArray<View> positionViews = null;
	private Context context;
	// 店面状态
	private static final int STATUS_ALL = 0;// 全部
	/**
	 * Status codes parsed from ShopToMapEntity.bStatus; any other number is shown like STATUS_ALL.
	 */
	private static final int STATUS_PRE_SUBMIT = 1;// 待提交
	private static final int STATUS_REVIEWING = 2;// 审核中
	private static final int STATUS_PASS = 3;// 已通过
	private static final int STATUS_REJECT = 4;// 审核不通过
	private static final int STATUS_OFFLINE = 5;// 已下线
	private static final int STATUS_AUTO_OFFLINE = 6;// 系统自动下线
	private static final int STATUS_INVALID = 7;// 已废除

	public ShopToMapListRecycleAdapter(List<ZhiDaEntity> data) {
		replaceDataList(data);
	}

	public SparseArray<View> getSparseArrayView() {
		return positionViews;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Resolves resId against the most recently inflated row once, then serves it from viewCache,
	 * so later calls return the first match even after newer rows are inflated.
	 */
	private <T extends View> T findCachedView(int resId) {
		if (viewCache == null) {
			viewCache = new SparseArray<View>();
		}

		View v = viewCache.get(resId);
		if (v == null) {
			v = inflatedView.findViewById(resId);
			if (v == null) {
				LogUtils.d1("no view that id is : " + resId);
			}
			// A null result is stored too, but SparseArray.get returns null for it, so the next
			// call searches again.
			viewCache.put(resId, v);
		}

		return (T) v;
	}

	/**
	 * Same cached lookup as findCachedView; clazz only fixes the return type T and is not
	 * otherwise read.
	 */
	public <T extends View> T obtainView(int resId, Class<T> clazz) {
		if (viewCache == null) {
			viewCache = new SparseArray<View>();
		}

		View v = viewCache.get(resId);
		if (v == null) {
			v = inflatedView.findViewById(resId);
			if (v == null) {
				LogUtils.d1("no view that id is : " + resId);
			}

			viewCache.put(resId, v);
		}

		if (v == null) {
			return null;
		}

		return (T) v;
	}

	/**
	 * Bypasses viewCache and always searches the latest inflatedView.
	 */
	public <T extends View> T getCurrentView(int resId, Class<T> clazz) {
		return (T) inflatedView.findViewById(resId);
	}

	@Override
	public int getItemCount() {
		// dataList starts as an ArrayList and is never set to null in this class, so this normally
		// returns its size.
		return dataList != null ? dataList.size() : 0;
	}

	/**
	 * A null argument is ignored and leaves the current rows in place; otherwise entries are
	 * copied into the adapter's own list, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	public void replaceDataList(List<ZhiDaEntity> data) {
		if (data == null) {
			return;
		}
		if (dataList != null) {
			dataList.clear();
			dataList.addAll(data);
		} else {
			dataList = data;
		}
		notifyDataSetChanged();
	}

	/**
	 * A non-null entity leaves exactly one row; null clears every row, for example to show nothing
	 * before a reload.
	 */
	public void replaceData(ZhiDaEntity data) {
		if (null != data) {
			if (dataList != null) {
				dataList.clear();
				dataList.add(data);
				notifyDataSetChanged();
			}
		} else if (null == data) {
			if (dataList != null) {
				dataList.clear();
				notifyDataSetChanged();
			}
		}
	}

	public void addDataList(List<ZhiDaEntity> data) {
		if (data == null) {
			return;
		}
		if (dataList != null) {
			dataList.addAll(data);
		} else {
			dataList = data;
		}
		notifyDataSetChanged();
	}

	/**
	 * The argument only has to be non-null; the item removed is always the last one, and an empty
	 * list makes remove(-1) throw IndexOutOfBoundsException.
	 */
	public void removeBottomData(ZhiDaEntity data) {
		if (null != data && null != dataList) {
			int position = dataList.size() - 1;
			dataList.remove(position);
			notifyItemRemoved(position);
		}
	}

	/**
	 * Appends one item, typically the footer, and refreshes every row.
	 */
	public void addBottomData(ZhiDaEntity data) {
		if (null != data) {
			if (dataList != null) {
				dataList.add(data);
			}
			notifyDataSetChanged();
		}
	}

	public ZhiDaEntity getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..size-1.
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		// Checks run in order: a BottomEntity gives 12, a ListEmptyEntity gives 11, and anything
		// else, including null, gives 10.
		int viewType = VIEW_TYPE_LIST_NORMAL;
		ZhiDaEntity data = getItem(position);
		if (data instanceof BottomEntity) {
			viewType = VIEW_TYPE_BOTTOM_VIEW;
		} else if (data instanceof ListEmptyEntity) {
			viewType = VIEW_TYPE_LIST_EMPTY;
		}
		return viewType;
	}

	private static int getLayoutResId(int viewType) {
		// Unknown view types leave layoutId at 0.
		int layoutId = 0;
		switch (viewType) {
		case VIEW_TYPE_LIST_NORMAL:
			layoutId = R.layout.listview_shop2map_list_item;
			break;
		case VIEW_TYPE_LIST_EMPTY:
			layoutId = R.layout.shop2map_widget_list_empty_layout;
			break;
		case VIEW_TYPE_BOTTOM_VIEW:
			layoutId = R.layout.order_widget_load_data_layout;
			break;
		default:
			break;
		}
		return layoutId;
	}

	@Override
	public void onBindViewHolder(ItemRecycleViewHolder holder, int position) {
		ZhiDaEntity data = dataList.get(position);
		// The instanceof test already rejects null, so only shop entries take this branch.
		if (data != null && data instanceof ShopToMapListEntity.ShopToMapEntity) {
			ShopToMapListEntity.ShopToMapEntity shopToMapEntity = (ShopToMapListEntity.ShopToMapEntity) data;
			// Empty values are written as "" so a recycled row does not keep the previous shop's
			// text.
			if (shopToMapEntity.name != null && !shopToMapEntity.name.isEmpty()) {
				holder.shopName.setText(shopToMapEntity.name);
			} else {
				holder.shopName.setText("");
			}

			if (shopToMapEntity.bStatus != null && !shopToMapEntity.bStatus.isEmpty()) {
				// bStatus must be a decimal integer string, or parseInt throws
				// NumberFormatException; if bStatus is null or empty the status label keeps
				// whatever the recycled row showed.
				int status = Integer.parseInt(shopToMapEntity.bStatus);
				LogUtils.d1("status is %d", status);
				switch (status) {
				case STATUS_ALL: // 全部
					holder.shopStatus.setText(R.string.shop2map_status_all);
					holder.shopStatus.setTextColor(context.getResources().getColor(R.color.shop2map_list_item_status_all_color));
					break;
				case STATUS_PRE_SUBMIT: // 待提交
					holder.shopStatus.setText(R.string.shop2map_status_pre_submit);
					holder.shopStatus.setTextColor(context.getResources().getColor(
							R.color.shop2map_list_item_status_pre_submit_color));
					break;
				case STATUS_REVIEWING: // 审核中
					holder.shopStatus.setText(R.string.shop2map_status_reviewing);
					holder.shopStatus.setTextColor(context.getResources().getColor(
							R.color.shop2map_list_item_status_reviewing_color));
					break;
				case STATUS_PASS: // 已通过
					holder.shopStatus.setText(R.string.shop2map_status_pass);
					holder.shopStatus.setTextColor(context.getResources().getColor(R.color.shop2map_list_item_status_pass_color));
					break;
				case STATUS_REJECT: // 审核不通过
					holder.shopStatus.setText(R.string.shop2map_status_reject);
					holder.shopStatus.setTextColor(context.getResources()
							.getColor(R.color.shop2map_list_item_status_reject_color));
					break;
				case STATUS_OFFLINE: // 已下线
					holder.shopStatus.setText(R.string.shop2map_status_offline);
					holder.shopStatus.setTextColor(context.getResources().getColor(
							R.color.shop2map_list_item_status_offline_color));
					break;
				case STATUS_AUTO_OFFLINE: // 系统自动下线
					holder.shopStatus.setText(R.string.shop2map_status_auto_offline);
					holder.shopStatus.setTextColor(context.getResources().getColor(
							R.color.shop2map_list_item_status_auto_offline_color));
					break;
				case STATUS_INVALID: // 已废除
					holder.shopStatus.setText(R.string.shop2map_status_invalid);
					holder.shopStatus.setTextColor(context.getResources().getColor(
							R.color.shop2map_list_item_status_invalid_color));
					break;
				default: // 全部
					holder.shopStatus.setText(R.string.shop2map_status_all);
					holder.shopStatus.setTextColor(context.getResources().getColor(R.color.shop2map_list_item_status_all_color));
					break;
				}
			}

			// Example: bStatus "2" hides the edit icon and makes the row non-clickable, while "3"
			// or an unknown "9" shows the icon and makes it clickable.
			if (shopToMapEntity.bStatus != null && !shopToMapEntity.bStatus.isEmpty()) {
				int status = Integer.parseInt(shopToMapEntity.bStatus);
				LogUtils.d1("status is %d", status);
				switch (status) {
				case STATUS_REVIEWING: // 审核中
					holder.shopEditImage.setVisibility(View.GONE);
					holder.shopEditImage.setClickable(false);
					holder.shopPropertyLayout.setClickable(false);
					break;
				default:
					holder.shopEditImage.setVisibility(View.VISIBLE);
					holder.shopEditImage.setClickable(true);
					holder.shopPropertyLayout.setClickable(true);
					break;
				}
			}

			if (shopToMapEntity.address != null && !shopToMapEntity.address.isEmpty()) {
				holder.shopAddress.setText(shopToMapEntity.address);
			} else {
				holder.shopAddress.setText("");
			}

			if (shopToMapEntity.telephone != null && !shopToMapEntity.telephone.isEmpty()) {
				holder.shopMobile.setText(shopToMapEntity.telephone);
			} else {
				holder.shopMobile.setText("");
			}

		} else if (data instanceof BottomEntity) {
			BottomEntity bottomEntity = (BottomEntity) data;
			if (!TextUtils.isEmpty(bottomEntity.mMsg)) {
				holder.msgText.setText(bottomEntity.mMsg);
			}

			if (holder.gifImage != null) {
				// The footer entity keeps the holder's GIF view, so code holding the entity can
				// reach the animation started here.
				bottomEntity.mGifImageView = holder.gifImage;
				bottomEntity.mGifImageView.startAnimation();
			}
		}
		// Runs for every item type; setTag only tags shop and empty-state entities.
		holder.setTag(data);
		// Records the root view under this position, replacing any view stored there before.
		positionViews.put(position, holder.rootView);
	}

	private static void noOp() {
	}

	/**
	 * Applies the same footer binding as onBindViewHolder: the message is set only when non-empty,
	 * and the GIF animation starts only if the layout has one.
	 */
	private static void bindBottomEntity(ItemRecycleViewHolder holder, BottomEntity bottomEntity) {
		if (!TextUtils.isEmpty(bottomEntity.mMsg)) {
			holder.msgText.setText(bottomEntity.mMsg);
		}

		if (holder.gifImage != null) {
			bottomEntity.mGifImageView = holder.gifImage;
			bottomEntity.mGifImageView.startAnimation();
		}
	}

	/**
	 * Unlike onBindViewHolder, this leaves a field untouched when its value is null or empty, so a
	 * recycled row keeps its old text there.
	 */
	private void bindShopEntity(ItemRecycleViewHolder holder, ShopToMapListEntity.ShopToMapEntity shopToMapEntity) {
		if (shopToMapEntity.name != null && !shopToMapEntity.name.isEmpty()) {
			holder.shopName.setText(shopToMapEntity.name);
		}

		if (shopToMapEntity.bStatus != null && !shopToMapEntity.bStatus.isEmpty()) {
			updateStatusText(holder, shopToMapEntity.bStatus);
			updateEditState(holder, shopToMapEntity.bStatus);
		}

		if (shopToMapEntity.address != null && !shopToMapEntity.address.isEmpty()) {
			holder.shopAddress.setText(shopToMapEntity.address);
		}

		if (shopToMapEntity.telephone != null && !shopToMapEntity.telephone.isEmpty()) {
			holder.shopMobile.setText(shopToMapEntity.telephone);
		}
	}

	// 审核中的店面不可编辑
	private static void updateEditState(ItemRecycleViewHolder holder, String bStatus) {
		// Same precondition as in updateStatusText: bStatus must parse as an integer.
		int status = Integer.parseInt(bStatus);
		LogUtils.d1("status is %d", status);
		switch (status) {
		case STATUS_REVIEWING: // 审核中
			holder.shopEditImage.setVisibility(View.GONE);
			holder.shopEditImage.setClickable(false);
			holder.shopPropertyLayout.setClickable(false);
			break;
		default:
			holder.shopEditImage.setVisibility(View.VISIBLE);
			holder.shopEditImage.setClickable(true);
			holder.shopPropertyLayout.setClickable(true);
			break;
		}
	}

	/**
	 * Maps a status code to a label and text color from resources; reads the context field, so it
	 * needs onCreateViewHolder to have run first.
	 */
	private void updateStatusText(ItemRecycleViewHolder holder, String bStatus) {
		int status = Integer.parseInt(bStatus);
		LogUtils.d1("status is %d", status);
		switch (status) {
		case STATUS_ALL: // 全部
			holder.shopStatus.setText(R.string.shop2map_status_all);
			holder.shopStatus.setTextColor(context.getResources().getColor(R.color.shop2map_list_item_status_all_color));
			break;
		case STATUS_PRE_SUBMIT: // 待提交
			holder.shopStatus.setText(R.string.shop2map_status_pre_submit);
			holder.shopStatus.setTextColor(context.getResources().getColor(
					R.color.shop2map_list_item_status_pre_submit_color));
			break;
		case STATUS_REVIEWING: // 审核中
			holder.shopStatus.setText(R.string.shop2map_status_reviewing);
			holder.shopStatus.setTextColor(context.getResources().getColor(
					R.color.shop2map_list_item_status_reviewing_color));
			break;
		case STATUS_PASS: // 已通过
			holder.shopStatus.setText(R.string.shop2map_status_pass);
			holder.shopStatus.setTextColor(context.getResources().getColor(R.color.shop2map_list_item_status_pass_color));
			break;
		case STATUS_REJECT: // 审核不通过
			holder.shopStatus.setText(R.string.shop2map_status_reject);
			holder.shopStatus.setTextColor(context.getResources()
					.getColor(R.color.shop2map_list_item_status_reject_color));
			break;
		case STATUS_OFFLINE: // 已下线
			holder.shopStatus.setText(R.string.shop2map_status_offline);
			holder.shopStatus.setTextColor(context.getResources().getColor(
					R.color.shop2map_list_item_status_offline_color));
			break;
		case STATUS_AUTO_OFFLINE: // 系统自动下线
			holder.shopStatus.setText(R.string.shop2map_status_auto_offline);
			holder.shopStatus.setTextColor(context.getResources().getColor(
					R.color.shop2map_list_item_status_auto_offline_color));
			break;
		case STATUS_INVALID: // 已废除
			holder.shopStatus.setText(R.string.shop2map_status_invalid);
			holder.shopStatus.setTextColor(context.getResources().getColor(
					R.color.shop2map_list_item_status_invalid_color));
			break;
		// Unknown codes, for example 9 or -1, fall back to the "all" label and color.
		default: // 全部
			holder.shopStatus.setText(R.string.shop2map_status_all);
			holder.shopStatus.setTextColor(context.getResources().getColor(R.color.shop2map_list_item_status_all_color));
			break;
		}
	}

	@Override
	public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		// Context and inflatedView are overwritten on every call, so they always describe the
		// newest holder.
		context = parent.getContext();
		// Each new holder starts a new, empty positionViews, so it holds only positions bound
		// since the latest holder was created.
		positionViews = new SparseArray<View>();
		LayoutInflater mInflater = LayoutInflater.from(context);
		int layoutId = getLayoutResId(viewType);
		inflatedView = mInflater.inflate(layoutId, parent, false);
		return new ItemRecycleViewHolder(context, inflatedView, viewType, itemClickListener);
	}

	/**
	 * Holds one row's views; fields are filled by annotation injection, and those whose ids are
	 * absent from the inflated layout can stay null.
	 */
	public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {
		private View rootView;
		private Context context; // current Context
		@ViewInject(R.id.shop_property_layout)
		private RelativeLayout shopPropertyLayout; // 列表中的跳转层，包含店面名称
		@ViewInject(R.id.shop_name)
		private TextView shopName; // 店面名称
		@ViewInject(R.id.shop_status)
		private TextView shopStatus; // 店面状态
		@ViewInject(R.id.shop_detail_addrs)
		private TextView shopAddress; // 店面地址
		@ViewInject(R.id.shop_mobile)
		private TextView shopMobile; // 电话
		@ViewInject(R.id.shop_edit_img)
		private ImageView shopEditImage; // 编辑图标
		@ViewInject(R.id.shop2map_empty_add_button)
		private Button emptyAddButton;
		@ViewInject(R.id.tv_msg)
		private TextView msgText;
		@ViewInject(R.id.gif_image)
		private GifImageView gifImage;

		public ItemRecycleViewHolder(Context context, View view, int viewType,
				View.OnClickListener listener) {
			super(view);
			rootView = view;
			this.context = context;
			// Injection must happen before the switch below, which dereferences the injected
			// fields.
			ViewUtils.inject(this, view);

			switch (viewType) {
			case VIEW_TYPE_LIST_NORMAL:
				// Shop rows send clicks from the property layout, which binding tags with the
				// entity and updateEditState can make non-clickable.
				shopPropertyLayout.setOnClickListener(listener);
				break;
			case VIEW_TYPE_LIST_EMPTY:
				// The empty-state button is wired only if the layout contains it.
				if (null != emptyAddButton) {
					emptyAddButton.setOnClickListener(listener);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Tags the clickable view with the bound entity so the shared listener can read it through
		 * getTag; footer entities are not tagged.
		 */
		public void setTag(Object tag) {
			ZhiDaEntity data = (ZhiDaEntity) tag;
			if (data instanceof ShopToMapListEntity.ShopToMapEntity) {
				shopPropertyLayout.setTag(tag);
			} else if (data instanceof ListEmptyEntity) {
				emptyAddButton.setTag(tag);
			}
		}
	}
}
