/*
 * Backs an expandable contact list: group rows come from a list of group entities, and each
 * group's child rows come from a sparse array keyed by group position. A child row is either a
 * customer row, showing a portrait, a remark or display name and a star marker, or a trailing
 * loading row whose GIF animation starts when it is bound and stops when it is removed. Binding a
 * group's last child calls the scroll-location listener, so the caller can fetch more items and
 * append them with addChildList. Star, chat and remark values go through a per-adapter cache of
 * customer records keyed by app id and uid, filled lazily from CustomerHelper.
 */
package com.baidu.android.imbclient.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.android.imbclient.entity.GroupListInfo;
import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的adapter
 *
 */
public class ChatContactAdapter extends BaseExpandableListAdapter implements
        HeterogeneousExpandableList {
    /**
     * View-type ids returned by getChildType; they must stay in the range 0 to
     * CUSTOM_CHILD_TYPE_COUNT - 1, because the list recycles child views per type.
     */
    public static final int CHILD_VIEW_TYPE_NORMAL = 0;
    public static final int CHILD_VIEW_TYPE_BOTTOM_VIEW = 1;
    public static final int CUSTOM_CHILD_TYPE_COUNT = 2;
    private List<GroupListInfo.GroupEntity> groupList = new ArrayList<GroupListInfo.GroupEntity>();// 组实体list
    /**
     * Keyed by group position, not by group id, so reordering the groups without clearing these
     * lists pairs children with the wrong group.
     */
    private SparseArray<List<ZhiDaEntity>> childLists = new SparseArray<List<ZhiDaEntity>>();// 组中子实体list
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private OnExpandableScrollLocationListener scrollLocationListener;
    /**
     * Filled only as customer rows are bound in getChildView, so a lookup finds only customers
     * whose rows have been displayed since the last clearAllChildList.
     */
    private HashMap<String, ChildListInfo.CustomerEntity> customerEntitiesByUid = new HashMap<String, ChildListInfo.CustomerEntity>();// 根据uid进行存储

    /**
     * Keyed by buildKey(appId, uid); the imId is not part of the key, so the first imId used for a
     * given app id and uid is the one stored.
     */
    private Map<String, SimpleCustomerEntity> customerCache = new HashMap<String, SimpleCustomerEntity>();

    /**
     * The inflater is fetched once here and reused for every group and child view.
     */
    public ChatContactAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 根据uid获取customerentity
     *
     * @param uid
     * @return
     */
    public ChildListInfo.CustomerEntity getCustomerEntityByUid(String uid) {
        // Returns null for a uid whose row has not been bound yet.
        return customerEntitiesByUid.get(uid);
    }

    /**
     * The listener is attached only when a customer row is first inflated, so it should be set
     * before the list creates its rows; rows built earlier keep no listener.
     */
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * 设置子列表滚动位置监听器
     *
     * @param l
     */
    public void setOnExpandableScrollLocationListener(
            OnExpandableScrollLocationListener l) {
        scrollLocationListener = l;
    }

    /**
     * 子列表滚动位置监听器
     *
     */
    public interface OnExpandableScrollLocationListener {
        /**
         * 当列表滑倒最底部的时候回调
         *
         * @param groupPosition
         * @param childPosition
         * @param view
         */
        void onBottomWhenScrolled(int groupPosition, int childPosition,
                                  View view);

    }

    /**
     * Copies the given groups into the existing list rather than keeping the caller's list; a null
     * argument leaves the groups unchanged and triggers no refresh.
     */
    public void replaceGroupList(List<GroupListInfo.GroupEntity> groups) {
        if (groups != null) {
            if (groupList != null) {
                groupList.clear();
                groupList.addAll(groups);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the group's existing list; when the group has none, the passed list itself is
     * stored, so later appends to this group also change the caller's list.
     */
    public void addChildList(int groupPosition, List<ZhiDaEntity> items) {
        if (items != null) {
            List<ZhiDaEntity> list = childLists.get(groupPosition);
            if (list != null) {
                list.addAll(items);
            } else {
                list = items;
            }
            childLists.put(groupPosition, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一条底部view数据，如果最后一条item已经是底部view，则忽略，避免多条底部view进入
     *
     * @param groupPosition
     * @param entity
     */
    public void addChildBottomData(int groupPosition, ZhiDaEntity entity) {
        // The footer is appended only when the group already has a list and its last item is not a
        // BottomEntity, so repeated calls leave a single footer. When the group has no list, null
        // is put back, and getChildrenCount reports 0 for it.
        if (entity != null) {
            List<ZhiDaEntity> list = childLists.get(groupPosition);
            if (list != null && entity instanceof BottomEntity
                    && !(list.get(list.size() - 1) instanceof BottomEntity)) {
                list.add(entity);
            }
            childLists.put(groupPosition, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除最后一条底部view数据，如果最后一条item不是底部view，则忽略，避免删错
     *
     * @param groupPosition
     * @param entity
     */
    public void removeChildBottomData(int groupPosition, ZhiDaEntity entity) {
        // Stops the passed entity's animation first, so the GIF view bound to it in getChildView
        // does not keep running after the row goes away. Only the last item is removed, and only
        // when it is a BottomEntity; it is not checked to be the same object as the argument.
        if (entity != null) {
            List<ZhiDaEntity> list = childLists.get(groupPosition);
            if (list != null && entity instanceof BottomEntity) {
                // 需要删除加载框停掉动画资源
                BottomEntity bottomEntity = (BottomEntity) entity;
                if (bottomEntity.mGifImageView != null) {
                    bottomEntity.mGifImageView.stopAnimation();
                }
                if (!list.isEmpty() && list.get(list.size() - 1) instanceof BottomEntity) {
                    list.remove(list.size() - 1);
                }
            }
            childLists.put(groupPosition, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Also drops the uid index, so getCustomerEntityByUid returns null until rows are bound again;
     * the group list and the customer cache are kept.
     */
    public void clearAllChildList() {
        if (childLists != null) {
            childLists.clear();
            customerEntitiesByUid.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return groupList != null ? groupList.size() : 0;
    }

    @Override
    public GroupListInfo.GroupEntity getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    public class GroupViewHolder {
        ImageView expandedImageView;
        TextView groupNameView;
        TextView customerCountView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The holder stays null when a recycled view carries some other tag; the view is then
        // returned without rebinding.
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(
                    R.layout.contact_listview_group_item_layout, parent, false);
            holder.expandedImageView = (ImageView) convertView
                    .findViewById(R.id.item_group_expanded_image);
            holder.groupNameView = (TextView) convertView
                    .findViewById(R.id.item_group_name);
            holder.customerCountView = (TextView) convertView
                    .findViewById(R.id.item_customer_count);
            convertView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object != null && object instanceof GroupViewHolder) {
                holder = ((GroupViewHolder) convertView.getTag());
            }
        }

        if (groupList != null) {
            GroupListInfo.GroupEntity groupEntity = groupList.get(groupPosition);
            if (groupEntity != null && holder != null) {
                // Binding is skipped for a null group entry, and the recycled view keeps its
                // previous text.
                holder.groupNameView.setText(groupEntity.group_name);
                holder.customerCountView.setText(groupEntity.customer_count);
            }
        }
        // The arrow image follows the expanded state on every bind, not only when the view is
        // first inflated.
        int id = isExpanded ? R.drawable.bd_im_group_open
                : R.drawable.bd_im_group_stop;
        if (holder != null) {
            holder.expandedImageView.setImageResource(id);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no list, or with null put back by the footer methods, counts as having no
        // children.
        return childLists.get(groupPosition) != null ? childLists.get(
                groupPosition).size() : 0;

    }

    @Override
    public ZhiDaEntity getChild(int groupPosition, int childPosition) {
        return childLists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only a BottomEntity selects the loading layout; every other entity type uses the
        // customer-row layout.
        return getChild(groupPosition, childPosition) instanceof BottomEntity ? CHILD_VIEW_TYPE_BOTTOM_VIEW
                : CHILD_VIEW_TYPE_NORMAL;
    }

    @Override
    public int getChildTypeCount() {
        return CUSTOM_CHILD_TYPE_COUNT;
    }

    /**
     * Stored as the row view's tag; it carries the row's current positions, customer id and remark
     * name, so the one shared click listener can tell rows apart.
     */
    public class ChildViewHolder {
        int groupPosition;
        int childPosition;
        ImageView portraitView;
        TextView nameView;
        View remarkView;
        ImageView starView;
        GifImageView loadingView;
        String remarkName;
        String zhiDaId;

        public int getGroupPosition() {
            return groupPosition;
        }

        public void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        public int getChildPosition() {
            return childPosition;
        }

        public void setChildPosition(int childPosition) {
            this.childPosition = childPosition;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public void setRemarkName(String remarkName) {
            this.remarkName = remarkName;
        }

        public String getZhiDaId() {
            return zhiDaId;
        }

        public void setZhiDaId(String zhiDaId) {
            this.zhiDaId = zhiDaId;
        }

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The type is worked out before inflating, so a new view gets the layout that matches its
        // entity; a recycled view is assumed to be of the same type, because the list recycles
        // views per type.
        int type = getChildType(groupPosition, childPosition);
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            switch (type) {
                case CHILD_VIEW_TYPE_NORMAL:
                    // Customer-row fields are looked up only in this branch; a holder built for
                    // the loading row has them null, which the binding below allows for by
                    // checking the entity type first.
                    convertView = inflater.inflate(
                            R.layout.contact_listview_child_item_layout, parent, false);
                    holder.portraitView = (ImageView) convertView
                            .findViewById(R.id.contact_list_child_item_image);
                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.contact_list_child_item_text);
                    holder.remarkView = convertView.findViewById(R.id.contact_list_child_item_remark);
                    holder.starView = (ImageView) convertView.findViewById(R.id.contact_list_child_item_star);
                    // Positions are stored when the view is created and refreshed on each reuse,
                    // because one recycled view moves between rows.
                    holder.setChildPosition(childPosition);
                    holder.setGroupPosition(groupPosition);
                    if (clickListener != null) {
                        convertView.setOnClickListener(clickListener);
                        holder.remarkView.setOnClickListener(clickListener);
                    }
                    break;
                case CHILD_VIEW_TYPE_BOTTOM_VIEW:
                    // 包含动画的bottom view
                    convertView = inflater.inflate(
                            R.layout.order_widget_load_data_layout, parent,
                            false);
                    holder.loadingView = (GifImageView) convertView
                            .findViewById(R.id.gif_image);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            Object obj = convertView.getTag();
            if (obj != null && obj instanceof ChildViewHolder) {
                holder = (ChildViewHolder) convertView.getTag();
                holder.setChildPosition(childPosition);
                holder.setGroupPosition(groupPosition);
            }
        }
        // Fires on every bind of a group's last child, footer included, so the listener can be
        // called repeatedly for the same position and must guard against duplicate loads.
        if (isLastChild) {
            if (scrollLocationListener != null) {
                scrollLocationListener.onBottomWhenScrolled(groupPosition,
                        childPosition, convertView);
            }
        }
        if (childLists.get(groupPosition) != null) {
            ZhiDaEntity entity = childLists.get(groupPosition).get(childPosition);
            if (entity != null && entity instanceof ChildListInfo.CustomerEntity) {
                ChildListInfo.CustomerEntity customerEntity = (ChildListInfo.CustomerEntity) entity;
                // Each bind records or refreshes the uid index with the entity currently shown.
                customerEntitiesByUid.put(customerEntity.uid, customerEntity);
                if (holder != null) {
                    holder.setZhiDaId(customerEntity.id);
                    ImageHelper.getImageLoader().displayImage(customerEntity.portrait,
                            holder.portraitView, ImageHelper.getImageOptions4ChatPic());
                    // A non-empty remark name wins over the display name; for example remarkName
                    // "VIP Li" with displayName "Li Wei" shows "VIP Li", while an empty remarkName
                    // shows "Li Wei" and stores "" in the holder.
                    if (!TextUtils.isEmpty(customerEntity.remarkName)) {
                        holder.nameView.setText(customerEntity.remarkName);
                        holder.setRemarkName(customerEntity.remarkName);
                    } else {
                        holder.nameView.setText(customerEntity.displayName);
                        holder.setRemarkName("");
                    }
                    // The entity's uk is passed as the imId argument. The lookup reads the
                    // customer cache, which may call CustomerHelper on the first bind of each app
                    // id and uid.
                    boolean starFlag = getStarFlag(customerEntity.appId, customerEntity.uk, customerEntity.uid);
                    // INVISIBLE rather than GONE keeps the star's space, so names line up across
                    // rows.
                    holder.starView.setVisibility(starFlag ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (entity != null && entity instanceof BottomEntity) {
                BottomEntity bottomEntity = (BottomEntity) entity;
                if (holder != null && holder.loadingView != null) {
                    // 设置加载框，开启动画
                    bottomEntity.mGifImageView = holder.loadingView;
                    bottomEntity.mGifImageView.startAnimation();
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; clicks reach the code only through the listener attached
        // in getChildView.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Looks in the cache first, then asks CustomerHelper, and when that finds nothing builds a
     * bare record from the given ids. Every miss stores its result in the cache, so this method
     * never returns null and CustomerHelper is queried at most once per key. For example, appId
     * "app1" and uid "42" use the key "app1.42".
     */
    public SimpleCustomerEntity getCustomerEntity(String appId,
                                                  String imId, String uid) {
        SimpleCustomerEntity customerEntity = customerCache
                .get(buildKey(appId, uid));
        if (customerEntity == null) {
            customerEntity = CustomerHelper.getCustomerEntityById(context,
                    appId, imId, uid);
            if (customerEntity == null) {
                customerEntity = new SimpleCustomerEntity();
                customerEntity.appId = appId;
                customerEntity.imId = imId;
                customerEntity.uid = uid;
            }
            customerCache.put(buildKey(appId, uid), customerEntity);
        }
        return customerEntity;
    }

    private static String buildKey(String appId, String uid) {
        // A null argument becomes the text "null" in the key, for example "null.42".
        return appId + "." + uid;
    }

    /**
     * Reads the cached record, so a star set with setStarFlag is seen on the next bind without
     * another CustomerHelper lookup.
     */
    public boolean getStarFlag(String appId, String imId, String uid) {
        SimpleCustomerEntity customerEntity = getCustomerEntity(appId,
                imId, uid);
        boolean starFlag = false;
        if (customerEntity != null) {
            starFlag = customerEntity.getStarFlag();
        }

        return starFlag;
    }

    public void setStarFlag(String appId, String imId, String uid,
                            boolean starred) {
        SimpleCustomerEntity customerEntity = getCustomerEntity(appId,
                imId, uid);
        if (customerEntity != null) {
            customerEntity.setStarFlag(starred);
            // Refreshes the list so the star icons are redrawn from the cache.
            notifyDataSetChanged();
        }
    }

    /**
     * Only the cached record is changed; nothing is redrawn, because chat state is not shown in
     * these rows.
     */
    public void setChatFlag(String appId, String imId, String uid,
                            boolean chatFlag, String signTime) {
        SimpleCustomerEntity customerEntity = getCustomerEntity(appId,
                imId, uid);
        if (customerEntity != null) {
            customerEntity.setChatFlag(chatFlag, signTime);
        }
    }

    /**
     * Changes the cached record and refreshes the list. Row names are bound from the child
     * entity's remarkName, not from this cache, so the list shows the new name only once the child
     * entity has it as well.
     */
    public void setRemarkName(String appId, String imId, String uid,
                              String remarkName) {
        SimpleCustomerEntity customerEntity = getCustomerEntity(appId,
                imId, uid);
        if (customerEntity != null) {
            customerEntity.setRemarkName(remarkName);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns "" only when no record exists; otherwise it is whatever the cached record's
     * getRemarkName returns.
     */
    public String getDbRemarkName(String appId, String imId, String uid) {
        SimpleCustomerEntity customerEntity = getCustomerEntity(appId,
                imId, uid);
        String remarkName = "";
        if (customerEntity != null) {
            remarkName = customerEntity.getRemarkName();
        }

        return remarkName;
    }
}
