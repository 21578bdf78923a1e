/*
 * Supplies ViewPager pages for a list of images, where each page inflates a layout holding an
 * image, a loading indicator and a check mark. The image path or URL depends on the item's type,
 * and the image loader fills the page asynchronously, replacing the loading indicator with the
 * bitmap or a failure drawable. When a check-box listener is set, each page shows its item's
 * selection state from the shared selectedItems list, which select() toggles. One page can be
 * marked as the anchor: while its image loads, a drawing-cache snapshot of an outside view stands
 * in for it, and the anchor is released once loading ends or the page is destroyed.
 */
package com.baidu.android.imbclient.ui.widget.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.clouda.mobile.bundle.commodity.param.ImageItemEntity;
import com.baidu.clouda.mobile.component.selector.MultiImageUtils;
import com.baidu.clouda.mobile.component.selector.bean.ImageBean;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.NetworkUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Items are ImageBean or ImageItemEntity; any other type gets no image path. selectedItems is
     * held by reference, so select() changes the caller's list.
     */
    private List<Object> items;
    private List<Object> selectedItems;
    
    /**
     * Page that shows the anchor snapshot, or -1 when there is none; anchorView is the view whose
     * drawing cache supplies that snapshot.
     */
    private int anchorPosition = -1;
    private View anchorView = null;
    private View.OnClickListener checkBoxListener;
    
    /**
     * Images are cached in memory and on disk, scaled exactly to the target, and decoded as
     * RGB_565 at 2 bytes per pixel instead of 4; the view is not cleared before a load starts.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .resetViewBeforeLoading(false)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .build();
    
    public GalleryPagerAdapter(Context context, List<Object> items, List<Object> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems  = selectedItems;
    }
    
    public void setOnCheckBoxClickListener(View.OnClickListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of an exception, so
        // instantiateItem and the gallery's delete action can pass any index.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflaterMore = LayoutInflater.from(context);
        // Inflated without a parent; the page is attached to container at MATCH_PARENT size at the
        // end of this method.
        View itemView = inflaterMore.inflate(R.layout.widget_commondityeditfrw_gallery_item, null);
        final ImageView imageView = (ImageView)itemView.findViewById(R.id.id_img);
        final View loadingView = itemView.findViewById(R.id.id_loading);
        ImageView checkView = (ImageView)itemView.findViewById(R.id.id_check);
        // The image stays hidden behind the loading indicator until a loader callback makes it
        // visible.
        imageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        String largePath = null;
        Object obj = getItem(position);
        if (obj != null) {
            if (obj instanceof ImageBean) {
                ImageBean imageBean = (ImageBean)obj;
                // Local images get their path from buildImagePath, while remote entities use their
                // url as it stands.
                largePath = MultiImageUtils.buildImagePath(imageBean.path);
            } else if (obj instanceof ImageItemEntity) {
                largePath = ((ImageItemEntity)obj).url;
            }
        }
        // The check mark appears only when a listener is set; its tag carries the item, so the
        // listener can tell which item was tapped.
        if (checkBoxListener != null) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setOnClickListener(checkBoxListener);
            
            if (selectedItems.contains(obj)) {
                checkView.setImageResource(R.drawable.btn_selected);
            } else {
                checkView.setImageResource(R.drawable.btn_unselected);
            }
            checkView.setTag(obj);
        }
        
        // With no path or no network, no load starts: the page keeps its loading indicator and a
        // toast reports the error.
        if (!TextUtils.isEmpty(largePath) && NetworkUtils.isNetworkAvailable(context)) {
            ImageHelper.getImageLoader().displayImage(largePath, imageView, displayOptions, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                 // 初始化显示
                    loadingView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(null);
                    // On the anchor page, the snapshot of the anchor view fills the gap while the
                    // full image loads, if a bitmap could be captured.
                    if (anchorPosition == position) {
                        Bitmap capturedBitmap = captureAnchorBitmap();
                        if (capturedBitmap != null) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(capturedBitmap);
                        }
                    }                
                }
                
                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    loadingView.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.bd_im_loading_failed);
                    imageView.setEnabled(true);
                    imageView.setVisibility(View.VISIBLE);
                    // After the failure drawable or the real image is in place, the anchor is
                    // released; null is passed so this page's image is left as it is.
                    if (anchorPosition == position) {
                        releaseAnchor(null);
                    }
                }
                
                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                    loadingView.setVisibility(View.GONE);
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.bd_im_loading_failed);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                    imageView.setEnabled(true);
                    imageView.setVisibility(View.VISIBLE);
                    if (anchorPosition == position) {
                        releaseAnchor(null);
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    // Cancelling hides the indicator but leaves the image view as it was, which is
                    // still hidden unless an anchor snapshot was shown.
                    loadingView.setVisibility(View.GONE);
                    imageView.setEnabled(true);
                }
 
            });
        } else {
            ToastUtils.showToast(context, R.string.gallery_view_show_error);
        }
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // If the anchor page is removed, its image is cleared and the anchor released, so the
        // snapshot bitmap is no longer shown once the cache is destroyed.
        if (anchorPosition == position) {
            releaseAnchor((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    public boolean select(Object object) {
        boolean result = false;
        
        // Toggles membership: returns true when the item is added and false when it is removed;
        // the contains check keeps an item from being added twice.
        if (selectedItems.contains(object)) {
            selectedItems.remove(object);
        } else {
            selectedItems.add(object);
            result = true;
        }
        
        return result;
    }
    
    public void setAnchor(int position, View view) {
        anchorPosition = position;
        anchorView = view;
    }
    
    /**
     * Enabling the drawing cache lets getDrawingCache build a bitmap of the view as drawn, which
     * can be null; the cache stays enabled until releaseAnchor.
     */
    private Bitmap captureAnchorBitmap() {
        Bitmap capturedBitmap = null;
        if (anchorView != null) {
            anchorView.setDrawingCacheEnabled(true);
            capturedBitmap = anchorView.getDrawingCache();
        }
        return capturedBitmap;
    }
    
    private void releaseAnchor(View view) {
        // The page's image is cleared before the cache is destroyed, then the anchor state is
        // reset so later loads show no snapshot.
        if (view != null) {
            ImageView imageView = (ImageView)view.findViewById(R.id.id_img);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        if (anchorView != null) {
            anchorView.destroyDrawingCache();
            anchorView.setDrawingCacheEnabled(false);
        }
        anchorView = null;
        anchorPosition = -1;
    }
}
