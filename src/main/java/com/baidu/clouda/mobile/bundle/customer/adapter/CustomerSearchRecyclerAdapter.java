/*
 * Feeds a RecyclerView with search results, drawing each customer entry with the search keyword
 * highlighted, a portrait and a star marker, and drawing a BottomEntity as an animated loading
 * row. getItemViewType picks one of two layouts by whether the item is a BottomEntity, and
 * onCreateViewHolder inflates that layout into a holder wired to the shared click listener. The
 * loading row is one shared progressEntity that addProgressEntity and removeProgressEntity put at
 * or take from the end of the list, and hasProgressEntity checks only that last slot. Star and
 * chat flags live in a per-adapter cache of SimpleCustomerEntity keyed by appId and uid, filled
 * lazily from CustomerHelper.
 */
package com.baidu.clouda.mobile.bundle.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerSearchRecyclerAdapter extends RecyclerView.Adapter<CustomerSearchRecyclerAdapter.CustomerSearchRecyclerViewHolder> {
    /**
     * The constructor and replaceData copy items into this list, so later changes to the caller's
     * list don't reach the adapter.
     */
    private List<ZhiDaEntity> data = new ArrayList<ZhiDaEntity>();
    private View.OnClickListener clickListener;
    private Context context;
    private String keyword;
	private int highlightColor;
	
	/**
	 * Keyed by joinKey(appId, uid); imId is not part of the key, so lookups that differ only in
	 * imId share one entry.
	 */
	private Map<String, SimpleCustomerEntity> customerCache = new HashMap<>();
	
	public static final int VIEW_TYPE_NORMAL = 0;
	public static final int VIEW_TYPE_PROGRESS_VIEW = 1;
	/**
	 * One instance serves as the loading row for the adapter's whole life; its mGifImageView
	 * remembers the gif view of the holder it was last bound to, so that view can later be stopped
	 * or cleared.
	 */
	private BottomEntity progressEntity = new BottomEntity();

    public CustomerSearchRecyclerAdapter(Context context, List<ZhiDaEntity> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        this.context = context;
        // Resolved once here, so the context must be non-null and a theme change won't update the
        // highlight until a new adapter is built.
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces every item, including any loading row at the end; a null list empties the adapter,
     * and either way the whole list is redrawn.
     */
    public void replaceData(List<ZhiDaEntity> data) {
    	if(data != null) {
	        if (this.data != null) {
	            this.data.clear();
	            this.data.addAll(data);
	        } else {
	            this.data = data;
	        }
    	} else {
    		if (this.data != null) {//null in...
	            this.data.clear();
	        } 
    	}
        notifyDataSetChanged();
    }

    /**
     * New items go after whatever is last, so if a loading row is still in place they land behind
     * it and hasProgressEntity then reports false; a null list clears every item instead of
     * leaving the list unchanged.
     */
    public void appendData(List<ZhiDaEntity> data) {
    	if(data != null) {
	        if (this.data != null) {
	            this.data.addAll(data);
	        } else {
	            this.data = data;
	        }
    	} else {
    		if (this.data != null) {//null in...
	            this.data.clear();
	        } 
    	}
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public ZhiDaEntity getItem(int position) {
        // List.get throws for a position outside 0 to getItemCount() - 1.
        return data != null ? data.get(position) : null;
    }

    @Override
    public void onBindViewHolder(CustomerSearchRecyclerViewHolder holder, int position) {
        ZhiDaEntity zhiDaEntity = data.get(position);
        if (zhiDaEntity instanceof ChildListInfo.CustomerEntity) {
            ChildListInfo.CustomerEntity customerEntity = (ChildListInfo.CustomerEntity) zhiDaEntity;
            if (!TextUtils.isEmpty(customerEntity.remarkName)) {
                // A non-negative keywordIndex is taken as a match in the remark: the remark
                // becomes the highlighted title and the separate remark line hides; otherwise the
                // display name is highlighted and the remark shows beneath it.
                if (CommonUtils.keywordIndex(customerEntity.remarkName, keyword, true) >= 0) {//搜索备注
                    holder.displayName.setText(CommonUtils.buildSpannableString(highlightColor, customerEntity.remarkName, keyword, true));
                    holder.remarkName.setVisibility(View.GONE);
                } else {//搜索displayName
                    holder.displayName.setText(CommonUtils.buildSpannableString(highlightColor, customerEntity.displayName, keyword, true));
                    holder.remarkName.setText(customerEntity.remarkName);
                    holder.remarkName.setVisibility(View.VISIBLE);
                }
            } else {
                holder.displayName.setText(CommonUtils.buildSpannableString(highlightColor, customerEntity.displayName, keyword, true));
                holder.remarkName.setVisibility(View.GONE);
            }
            // Skipped while the image loader is not initialised, so a recycled row keeps the
            // portrait it showed before.
            if (ImageHelper.getImageLoader().isInited()) {
                ImageHelper.getImageLoader().displayImage(customerEntity.portrait, holder.iconView);
            }
            // The first bind for an appId and uid may call CustomerHelper through
            // getCustomerEntity; later binds hit the cache. INVISIBLE keeps the star's space so
            // names stay aligned.
            holder.starView.setVisibility(getStarFlag(customerEntity.appId, customerEntity.uk, customerEntity.uid) ? View.VISIBLE : View.INVISIBLE);
        } else if(zhiDaEntity instanceof BottomEntity) {
        	BottomEntity entity = (BottomEntity)zhiDaEntity;
        	if(holder.gifImageView != null) {
        	    // Hands this holder's gif view to the shared progress entity so
        	    // removeProgressEntity can stop the same view it started here.
        	    entity.mGifImageView = holder.gifImageView;
				entity.mGifImageView.startAnimation();
			}
        }
        // The root view's tag carries the bound entity, so the shared click listener can read it
        // back with getTag.
        holder.setTag(zhiDaEntity);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private void bindDisplayName(CustomerSearchRecyclerViewHolder holder, ChildListInfo.CustomerEntity customerEntity){
        if(!TextUtils.isEmpty(customerEntity.remarkName)) {
            if(CommonUtils.keywordIndex(customerEntity.remarkName, keyword, true) >= 0) {//搜索备注
                holder.displayName.setText(CommonUtils.buildSpannableString(highlightColor, customerEntity.remarkName, keyword, true));
                holder.remarkName.setVisibility(View.GONE);
            } else {//搜索displayName
                holder.displayName.setText(CommonUtils.buildSpannableString(highlightColor, customerEntity.displayName, keyword, true));
                holder.remarkName.setText(customerEntity.remarkName);
                holder.remarkName.setVisibility(View.VISIBLE);
            }
        } else {
            holder.displayName.setText(CommonUtils.buildSpannableString(highlightColor, customerEntity.displayName, keyword, true));
            holder.remarkName.setVisibility(View.GONE);
        }
    }
    
    @Override
    public CustomerSearchRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: the parent supplies layout params, but RecyclerView
        // attaches the view itself.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutForType = layoutForViewType(viewType);
        View view = layoutInflater.inflate(layoutForType, parent, false);
        return new CustomerSearchRecyclerViewHolder(view, clickListener);
    }

    public static class CustomerSearchRecyclerViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        @ViewInject(R.id.contact_list_child_item_image)
        public ImageView iconView;

        @ViewInject(R.id.customerName)
        public TextView displayName;

        @ViewInject(R.id.customerComment)
        public TextView remarkName;

        @ViewInject(R.id.starFlag)
        public ImageView starView;
        
        @ViewInject(R.id.gif_image)
        private GifImageView gifImageView;

        public CustomerSearchRecyclerViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
			this.rootView = itemView;
            rootView.setOnClickListener(listener);
            ViewUtils.inject(this, itemView);
        }

        public void setTag(Object t) {
			rootView.setTag(t);
        }

    }
    
    /**
     * For example appId "a" and uid "7" give the key "a.7".
     */
    private static String joinKey(String appId, String uid) {
		return appId + "." + uid;
	}
    
	/**
	 * Checks the cache first; on a miss asks CustomerHelper, and if that finds nothing builds a
	 * bare entity holding just the three ids. The result is cached either way, so flag changes
	 * made through it persist for later binds.
	 */
	public SimpleCustomerEntity getCustomerEntity(String appId, String imId, String uid) {
		SimpleCustomerEntity customerEntity = customerCache.get(joinKey(appId, uid));
		if (customerEntity == null) {
			customerEntity = CustomerHelper.getCustomerEntityById(context, appId, imId, uid);
			if(customerEntity == null) {
				customerEntity = new SimpleCustomerEntity();
				customerEntity.appId = appId;
				customerEntity.imId = imId;
				customerEntity.uid = uid;
			}
			customerCache.put(joinKey(appId, uid), customerEntity);
		}
		return customerEntity;
	}
    
    public boolean getStarFlag(String appId, String imId, String uid){
		SimpleCustomerEntity entity = getCustomerEntity(appId, imId, uid);
		return entity != null ? entity.getStarFlag() : false;
	}
	
	/**
	 * Writes the flag on the cached entry, creating it if needed, then redraws every row so the
	 * star icons rebind.
	 */
	public void setStarFlag(String appId, String imId, String uid, boolean flag){
		SimpleCustomerEntity entity = getCustomerEntity(appId, imId, uid);
		if(entity != null){
			entity.setStarFlag(flag);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates only the cached entry and does not redraw, unlike setStarFlag.
	 */
	public void setChatFlag(String appId, String imId, String uid, boolean chat, String chatTime){
		SimpleCustomerEntity entity = getCustomerEntity(appId, imId, uid);
		if(entity != null){
			entity.setChatFlag(chat, chatTime);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		Object orderDataEntity = getItem(position);
		if (orderDataEntity instanceof BottomEntity) {
			return VIEW_TYPE_PROGRESS_VIEW;
		} else {
			return VIEW_TYPE_NORMAL;
		}
	}
	
	private static int layoutForViewType(int viewType) {
		switch (viewType) {
		case VIEW_TYPE_NORMAL:
			return R.layout.customer_search_item_layout;
		case VIEW_TYPE_PROGRESS_VIEW:
			return R.layout.customer_search_load_data_layout;
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * With removeLastChild true the whole list is cleared, not just its last item, leaving only
	 * the loading row. Otherwise the row is appended unless the last item already is a
	 * BottomEntity; for example [c1, c2] becomes [c1, c2, progress], and calling again leaves it
	 * unchanged.
	 */
	public void addProgressEntity(boolean removeLastChild) {
		if(data != null) {
			if(removeLastChild) {
				data.clear();
			}
			if (!hasProgressEntity()) {
				data.add(progressEntity);
			} 
			notifyDataSetChanged();
		}
	}

	/**
	 * Acts only when the last item is a BottomEntity, stopping its animation before removing it.
	 * With refresh false the caller must trigger the redraw, for example by a following
	 * appendData, which notifies.
	 */
	public void removeProgressEntity(boolean refresh) {
		if(data != null && data.size() > 0) {
			int lastIndex = data.size() - 1;
			boolean hasProgressEntity = data.get(lastIndex) instanceof BottomEntity;
			if (hasProgressEntity) {
				//stop
				if(progressEntity.mGifImageView != null) {
					progressEntity.mGifImageView.stopAnimation();
				}
	            data.remove(lastIndex);
	            if(refresh) {
	            	notifyDataSetChanged();
	            }
			}
		} 
	}
	
	/**
	 * Clears the gif view last bound to the loading row, if any; the entity itself stays usable.
	 */
	public void releaseGifView() {
		if (progressEntity != null && progressEntity.mGifImageView != null) {
			progressEntity.mGifImageView.clear();
		}
	}
        
    /**
     * Looks only at the last item, so a BottomEntity elsewhere in the list is not detected.
     */
    public boolean hasProgressEntity() {
    	boolean hasProgressEntity = false;
		if(data != null && data.size() > 0) {
			int lastIndex = data.size() - 1;
			hasProgressEntity = data.get(lastIndex) instanceof BottomEntity;
		} 
		return hasProgressEntity;
	}
}
