/*
 * Displays a list of SimpleZhiDaEntity rows, each with a title, a status text and a logo taken
 * from ZhiDaHelper, and tracks one selected row. Binding writes each entity's current position
 * into the entity, tags the row's root view with it, and remembers the view of the row whose
 * entity equals selectedEntity. replaceEntity then reads that tag from the previously selected
 * view to learn which position to refresh. The click listener reaches a holder only when the
 * holder is created, so setOnClickListener must be called before the RecyclerView creates rows.
 */
package com.baidu.clouda.mobile.bundle.workbench.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ZhiDaRecyclerAdapter extends RecyclerView.Adapter<ZhiDaRecyclerAdapter.ZhiDaRecyclerViewHolder> {

    private Context context;
    private List<SimpleZhiDaEntity> entities = new ArrayList<SimpleZhiDaEntity>();
    private SimpleZhiDaEntity selectedEntity;
    private View selectedView;
    private View.OnClickListener clickListener;
    private int layoutResId;

    public ZhiDaRecyclerAdapter(Context context, List<SimpleZhiDaEntity> entities, SimpleZhiDaEntity selectedEntity,
            int layoutResId) {
        this.context = context;
        // The field is non-null here, so a non-null argument is copied into it rather than kept,
        // and a null one leaves the adapter with no list, which getItemCount reports as 0 rows.
        if (this.entities != null && entities != null) {
            this.entities.addAll(entities);
        } else {
            this.entities = entities;
        }
        this.selectedEntity = selectedEntity;
        this.layoutResId = layoutResId;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Moves the selection to the given row view: the previous view is deselected and its entity's
     * stored position, e.g. 3, is rebound through notifyItemChanged(3), while the new view, e.g.
     * at position 5, is marked selected directly without a rebind. A null view still changes
     * selectedEntity, so that row shows as selected on its next bind.
     */
    public void replaceEntity(View view, SimpleZhiDaEntity entity) {
        int oldPos = -1;
        selectedEntity = entity;
        if (selectedView != null) {
            selectedView.setSelected(false);
            SimpleZhiDaEntity oldEntity = (SimpleZhiDaEntity) selectedView.getTag();
            oldPos = oldEntity.position;
        }
        LogUtils.d1("entity=" + entity + ",oldPosition=" + oldPos);
        if (view != null) {
            view.setSelected(true);
            selectedView = view;
        }
        // oldPos stays -1 when no view was selected before, so nothing is rebound.
        if (oldPos >= 0) {
            notifyItemChanged(oldPos);
        }
    }

    /**
     * Returns true and rebinds everything whenever a different list object is passed, even one
     * with equal contents; passing the adapter's own list returns false with no change. A null
     * argument clears the current rows.
     */
    public boolean replaceData(List<SimpleZhiDaEntity> entities) {
        boolean refresh = false;
        if (entities != this.entities) {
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
            refresh = true;
        }
        return refresh;
    }

    @Override
    public int getItemCount() {
        return entities != null ? entities.size() : 0;
    }

    public SimpleZhiDaEntity getItem(int position) {
        return entities != null ? entities.get(position) : null;
    }

    @Override
    public void onBindViewHolder(ZhiDaRecyclerViewHolder holder, int position) {
        SimpleZhiDaEntity entity = entities.get(position);
        if (entity != null) {
            holder.itemText.setText(ZhiDaHelper.getZhiDaTitle(context, entity));
            holder.statusText.setText(ZhiDaHelper.getZhiDaStatus(context, entity));
            ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(entity), holder.itemImage);
            // Stored so replaceEntity can later recover this row's position from the view tag.
            entity.position = position;
        }
        holder.setTag(entity);
        // SimpleZhiDaEntity.equals decides this, so a new object equal to the selected one still
        // shows as selected.
        boolean selected = selectedEntity != null && selectedEntity.equals(entity);
        holder.setSelected(selected);
        if (selected) {
            selectedView = holder.getHolderView();
        }
    }

    @Override
    public ZhiDaRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        ZhiDaRecyclerViewHolder holder = new ZhiDaRecyclerViewHolder(itemView, clickListener);
        return holder;
    }

    public static class ZhiDaRecyclerViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemImage)
        public ImageView itemImage;

        @ViewInject(R.id.itemText)
        public TextView itemText;

        @ViewInject(R.id.statusText)
        public TextView statusText;

        private View rootView;

        public ZhiDaRecyclerViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(listener);
            // Fills the @ViewInject fields by view id from the item layout; they are null until
            // this runs.
            ViewUtils.inject(this, itemView);
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
        }

        public void setSelected(boolean selected) {
            rootView.setSelected(selected);
        }

        public View getHolderView() {
            return rootView;
        }
    }
}
