/*
 * Supplies a fixed grid of extra actions (take photo, photo album and coupon), each drawn as an
 * icon and a title from resources. The items are built once in the constructor, and their order in
 * the list is their order in the grid.
 */
package com.baidu.android.imbclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;

import java.util.ArrayList;

public class ShowMoreAdapter extends BaseAdapter{

	/**
	 * Filled only by reloadItems; getItem returns MoreItem instances from it.
	 */
	ArrayList<MoreItem> items = new ArrayList<MoreItem>();
	
	
	private Context context;
	private LayoutInflater inflater;
	
	public ShowMoreAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		reloadItems();
	}
	
	
	private void reloadItems(){
		
	    // Cleared first so that calling this again does not add the three items twice.
	    items.clear();
	    
        MoreItem photo = new MoreItem(R.drawable.bd_im_take_photo, R.string.bd_im_take_photo);
        items.add(photo);

        MoreItem album = new MoreItem(R.drawable.bd_im_photo_album, R.string.bd_im_photo_album);
        items.add(album);

        MoreItem quickMsg = new MoreItem(R.drawable.bd_im_coupon, R.string.bd_im_coupon);
        items.add(quickMsg);
	}
	
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreItemViewHolder holder;
		if(convertView == null) {
			holder = new MoreItemViewHolder();
			// The icon and title views are found once and kept in a tag holder that recycled cells
			// reuse.
			convertView = inflater.inflate(R.layout.bd_im_more_gridview_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.bd_im_chat_item_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.bd_im_chat_item_title);
			
			convertView.setTag(holder);
		} else {
			holder = (MoreItemViewHolder) convertView.getTag();
		}
		
		MoreItem item = (MoreItem)items.get(position);
		
		// Resource ids are stored, not text or bitmaps, so setText resolves the string for the
		// current locale each time a cell is bound.
		holder.iconView.setImageResource(item.iconRes);
		holder.titleView.setText(item.titleRes);
		
		return convertView;
	}

	final class MoreItemViewHolder{
		ImageView iconView;
		TextView titleView;
	}
	
    /**
     * Pairs a drawable resource id with a string resource id for one grid cell.
     */
    final class MoreItem {
        MoreItem(int iconResId, int titleResId) {
            this.iconRes = iconResId;
            this.titleRes = titleResId;
        }
        int titleRes;
        int iconRes;
    } 
}
