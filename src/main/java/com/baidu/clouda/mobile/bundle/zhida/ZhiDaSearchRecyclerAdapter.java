/*
 * Backs a RecyclerView of search results with a list of ZhiDaEntity rows, where a BottomEntity row
 * stands for a loading indicator and SimpleZhiDaEntity rows show a title, a status badge and a
 * logo. getItemViewType picks the layout from the row's class, onCreateViewHolder inflates it and
 * wires the shared click listener, and onBindViewHolder fills it and tags the root view with its
 * entity. Callers load rows through replaceData or appendData, and show or hide the single shared
 * progress row through addProgressEntity and removeProgressEntity, which only ever look at the
 * last position. setOnClickListener and setKeyword need to be called before holders are created or
 * bound to take effect.
 */
package com.baidu.clouda.mobile.bundle.zhida;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ZhiDaSearchRecyclerAdapter extends
        RecyclerView.Adapter<ZhiDaSearchRecyclerAdapter.ZhiDaSearchRecyclerViewHolder> {

    /**
     * Row kinds returned by getItemViewType and mapped to layouts by getLayoutForViewType.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_PROGRESS_VIEW = 1;

    /**
     * Starts as an empty list owned by the adapter; the constructor copies the given rows into it.
     */
    private List<ZhiDaEntity> entities = new ArrayList<ZhiDaEntity>();

    private int highlightColor;
    private int statusPadding = 0;

    /**
     * One progress row reused every time addProgressEntity runs; when it is bound,
     * onBindViewHolder stores its GIF view in it so the later stop and release calls can reach it.
     */
    private BottomEntity progressEntity = new BottomEntity();

    /**
     * Passed to each holder when it is created, so changing it later leaves already created
     * holders with the old listener.
     */
    private View.OnClickListener clickListener;

    /**
     * Search term highlighted in titles by bindTitle; it only affects rows bound after it is set.
     */
    private String keyword;

    private Context context;

    public ZhiDaSearchRecyclerAdapter(Context context, List<ZhiDaEntity> entities) {
        if (entities != null) {
            this.entities.addAll(entities);
        }
        this.context = context;
        // Color and padding are read once here and reused for every bound row.
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
        statusPadding = context.getResources().getDimensionPixelSize(
                R.dimen.new_zhida_item_status_padding);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Clears the current rows and copies the new ones in, so later changes to the caller's list do
     * not show here; a null list just empties the adapter.
     */
    public void replaceData(List<ZhiDaEntity> entities) {
        if (entities != null) {
            if (this.entities != null) {
                this.entities.clear();
                this.entities.addAll(entities);
            } else {
                this.entities = entities;
            }
        } else {
            if (this.entities != null) {
                this.entities.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the rows after the existing ones; a progress row still at the end would end up before
     * them, and the progress helpers, which only check the last position, would no longer find it.
     */
    public void appendData(List<ZhiDaEntity> entities) {
        if (entities != null) {
            if (this.entities != null) {
                this.entities.addAll(entities);
            } else {
                this.entities = entities;
            }
        } else {
            if (this.entities != null) {
                this.entities.clear();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entities != null ? entities.size() : 0;
    }

    public ZhiDaEntity getItem(int position) {
        return entities != null ? entities.get(position) : null;
    }

    @Override
    public void onBindViewHolder(ZhiDaSearchRecyclerViewHolder holder, int position) {
        // Rows of any other class get no content but are still tagged.
        ZhiDaEntity entityTemp = entities.get(position);
        if (entityTemp instanceof SimpleZhiDaEntity) {
            SimpleZhiDaEntity entity = (SimpleZhiDaEntity) entityTemp;
            bindTitle(holder, entity);

            // Text, background, left icon and padding of the status badge all come from
            // ZhiDaHelper for this entity; the padding is set after the background because setting
            // a background resource can replace the view's padding.
            holder.statusText.setText(ZhiDaHelper.getZhiDaStatus(context, entity));
            holder.statusText.setBackgroundResource(ZhiDaHelper.getZhiDaStatusBackground(context,
                    entity));
            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(
                    ZhiDaHelper.getZhiDaStatusDrawableLeft(context, entity), null,
                    null, null);
            holder.statusText.setPadding(statusPadding, statusPadding, statusPadding, statusPadding);
            // The logo is skipped while the image loader is not initialized, leaving whatever
            // image the recycled view last showed.
            if (ImageHelper.getImageLoader().isInited()) {
                ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(entity),
                        holder.logoImage);
            }
        } else if (entityTemp instanceof BottomEntity) {
            BottomEntity baseEntity = (BottomEntity) entityTemp;
            // The GIF view is kept in the entity so removeProgressEntity can stop the animation
            // and releaseGifView can clear it.
            if (null != holder.gifImage) {
                baseEntity.mGifImageView = holder.gifImage;
                baseEntity.mGifImageView.startAnimation();
            }
        }
        // The root view carries the bound entity, so the shared click listener can read the
        // clicked row from the view's tag.
        holder.setTag(entityTemp);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private void bindTitle(ZhiDaSearchRecyclerViewHolder holder,
            SimpleZhiDaEntity entity) {

        String title = ZhiDaHelper.getZhiDaTitle(context, entity);
        // A non-negative index means the keyword occurs in the title, and the title is then shown
        // with the keyword in highlightColor; otherwise the plain title is set.
        int index = CommonUtils.keywordIndex(title, keyword);
        if (index >= 0) {
            holder.commentText.setText(CommonUtils.buildSpannableString(highlightColor, title,
                    keyword));
        } else {
            holder.commentText.setText(title);
        }

    }

    @Override
    public ZhiDaSearchRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        LayoutInflater lInflater = LayoutInflater.from(context);
        int layout = getLayoutForViewType(viewType);
        View view = lInflater.inflate(layout, parent, false);
        ZhiDaSearchRecyclerViewHolder holder = new ZhiDaSearchRecyclerViewHolder(view,
                clickListener);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A BottomEntity at any position gets the progress layout; every other row uses the normal
        // item layout.
        ZhiDaEntity rowItem = getItem(position);
        return rowItem instanceof BottomEntity ? VIEW_TYPE_PROGRESS_VIEW : VIEW_TYPE_NORMAL;
    }

    /**
     * Returns 0 for any view type other than the two constants.
     */
    private static int getLayoutForViewType(int viewType) {
        int layout = 0;
        switch (viewType) {
        case VIEW_TYPE_PROGRESS_VIEW:
            layout = R.layout.customer_search_load_data_layout;
            break;
        case VIEW_TYPE_NORMAL:
            layout = R.layout.zhida_item_layout;
            break;
        default:
            break;
        }
        return layout;
    }

    /**
     * With isReset the rows are cleared first, leaving a list that holds only the progress row;
     * the row is not added twice, because hasProgressEntity checks whether the last row already is
     * a BottomEntity.
     */
    public void addProgressEntity(boolean isReset) {
        if (entities != null) {
            if (isReset) {
                entities.clear();
            }
            if (!hasProgressEntity()) {
                entities.add(progressEntity);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the last row only when it is a BottomEntity, stopping the shared progress row's GIF
     * animation first; passing false skips the refresh so a caller can follow with replaceData or
     * appendData, which notify on their own.
     */
    public void removeProgressEntity(boolean isNotifyDataSetChanged) {
        if (entities != null && entities.size() > 0) {
            int position = entities.size() - 1;
            ZhiDaEntity rowEntity = entities.get(position);
            if (rowEntity instanceof BottomEntity) {
                if (null != progressEntity.mGifImageView) {
                    progressEntity.mGifImageView.stopAnimation();
                }
                entities.remove(position);
                if (isNotifyDataSetChanged) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears the GIF view last bound to the progress row; it does not remove the row from the
     * list.
     */
    public void releaseGifView() {
        if (null != progressEntity && null != progressEntity.mGifImageView) {
            progressEntity.mGifImageView.clear();
        }
    }

    /**
     * Only the last position is checked, e.g. rows [A, progress] give true and [progress, A] give
     * false.
     */
    public boolean hasProgressEntity() {
        if (entities != null && entities.size() > 0) {
            int position = entities.size() - 1;
            ZhiDaEntity rowEntity = entities.get(position);
            return rowEntity instanceof BottomEntity;
        }
        return false;
    }

    /**
     * Holds the views of one row; the listener is attached to the root view and the annotated
     * fields are filled by xUtils' ViewUtils.inject from their view ids.
     */
    public static class ZhiDaSearchRecyclerViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        public ZhiDaSearchRecyclerViewHolder(View parent, View.OnClickListener listener) {
            super(parent);
            rootView = parent;
            rootView.setOnClickListener(listener);
            // Injection runs after the listener is set and fills the fields below;
            // onBindViewHolder null-checks gifImage before using it.
            ViewUtils.inject(this, parent);
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
        }

        @ViewInject(R.id.itemComment)
        private TextView commentText;

        @ViewInject(R.id.itemStatus)
        private TextView statusText;

        @ViewInject(R.id.itemImage)
        private ImageView logoImage;

        @ViewInject(R.id.gif_image)
        private GifImageView gifImage;

    }

}
