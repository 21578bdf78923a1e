/*
 * Feeds a RecyclerView with a mixed list of ZhiDaEntity rows: coupon cards, a bottom loading row,
 * an empty-list message and a guide row. getItemViewType picks a type from the entity's class.
 * onCreateViewHolder inflates that type's layout into a holder wired to the shared click listener.
 * onBindViewHolder fills the views and tags the clickable parts with the entity. Context, the last
 * inflated root view and the position map are set only in onCreateViewHolder, so binding and view
 * lookups need a holder created first. The list-editing methods notify the adapter themselves,
 * except removeItemData.
 */
package com.baidu.clouda.mobile.bundle.coupon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.coupon.response.CouponListEntity;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.GuideErrorEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance serves all four row kinds; every per-row decision is made from the entity's
 * class and, for coupons, from its type and status fields.
 */
public class CouponListRecycleAdapter extends RecyclerView.Adapter<CouponListRecycleAdapter.ItemRecycleViewHolder> {
    /**
     * Starts as an empty ArrayList and is never assigned null in this class, so replaceDataList
     * and addDataList copy rows into it rather than keeping the caller's list; later changes to
     * the caller's list are not seen here.
     */
    private List<ZhiDaEntity> entityList = new ArrayList<ZhiDaEntity>();
    /**
     * Cache for findCachedView and obtainView, keyed by view id and created on the first lookup;
     * entries are never removed, even after rootView points at a newer view.
     */
    private SparseArray<View> viewCache = null;
    /**
     * Maps adapter position to the root view last bound there; onCreateViewHolder replaces it with
     * a new empty map each time a holder is created, so it holds only positions bound since the
     * most recent creation.
     */
    private SparseArray<View> positionViews = null;
    /**
     * Values of CouponEntity.type that pick how the amount is formatted; any other value shows a
     * zero amount in the digit format.
     */
    public static final int ENTITY_TYPE_COUPON_NORMAL = 1;
    public static final int ENTITY_TYPE_COUPON_DISCOUNT = 2;
    public static final int ENTITY_TYPE_COUPON_TEXT = 3;
    /**
     * Taken from the RecyclerView in onCreateViewHolder and used for strings, colors and drawables
     * while binding; it is null until the first holder is created.
     */
    private Context context;

    /**
     * Values of CouponEntity.status; binding maps 1, 2, 3, 8 and 9 to a background drawable and
     * action styling, while 4 to 7 only disable the actions.
     */
    private static final int COUPON_STATUS_INIT = 1;
    private static final int COUPON_STATUS_PRE_CHECK = 2;
    private static final int COUPON_STATUS_CHECK_FAILED = 3;
    private static final int COUPON_STATUS_UNUSED_4 = 4;
    private static final int COUPON_STATUS_UNUSED_5 = 5;
    private static final int COUPON_STATUS_UNUSED_6 = 6;
    private static final int COUPON_STATUS_UNUSED_7 = 7;
    private static final int COUPON_STATUS_PRE_VALID = 8;
    private static final int COUPON_STATUS_VALID = 9;

    private static final int DEFAULT_COUPON_TYPE = 1;
    private static final int COUPON_TYPE_TEXT_ALIAS = 3;

    private final static int SMALL_TEXT_SIZE = 48;
    /**
     * Size in dip, smaller than DEFAULT_TEXT_SIZE, applied to digit amounts whose whole part is
     * 10000 or more.
     */
    private final static int LARGE_TEXT_SIZE = 34;
    /**
     * Size in dip used for most amount values, including every text-type amount, multi-character
     * discounts and the zero default.
     */
    private final static int DEFAULT_TEXT_SIZE = 48;
    /**
     * Size in dip for a discount value that is a single character.
     */
    private final static int DISCOUNT_TEXT_SIZE = 60;
    private final static int SUFFIX_TEXT_SIZE = 48;

    /**
     * Returned by getItemViewType and turned into a layout by layoutForViewType; the holder
     * constructor uses the same value to decide which views get the click listener.
     */
    public final static int VIEW_TYPE_LIST_NORMAL = 10;
    public final static int VIEW_TYPE_LIST_EMPTY = 11;
    public final static int VIEW_TYPE_BOTTOM_VIEW = 12;
    public final static int VIEW_TYPE_GUIDE_EMPTY = 13;

    /**
     * When true, bound coupon rows hide their edit, copy-link and delete row; it is read at bind
     * time, so rows already bound keep their state until they are bound again.
     */
    private boolean fromImSelect = false;
    /**
     * Copied into each holder when it is created; a listener set later reaches only holders
     * created after that.
     */
    private View.OnClickListener clickListener;
    /**
     * The view most recently inflated by onCreateViewHolder; the lookup helpers search inside this
     * one row, not the list as a whole.
     */
    private View rootView;

    /**
     * Holds one row's views for whichever layout its type inflated. Fields are filled by id from
     * that layout, and each layout holds only some of these ids, so code for one view type should
     * touch only the views its own layout contains.
     */
    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root of the row; onBindViewHolder stores it in positionViews under the bound position.
         */
        private View itemRootView;
        private Context context;

        /**
         * Edit action: the layout receives clicks and carries the entity tag, while the image and
         * text take status styling.
         */
        @ViewInject(R.id.coupon_item_action_edit_layout)
        private RelativeLayout editLayout;
        @ViewInject(R.id.coupon_item_action_edit_tv)
        private TextView editText;
        @ViewInject(R.id.coupon_item_action_edit_img)
        private ImageView editImage;

        /**
         * Copy-link action; setStatus styles it, but setActionsEnabled never changes its icon,
         * color or clickability.
         */
        @ViewInject(R.id.coupon_item_action_copylink_layout)
        private RelativeLayout copyLinkLayout;
        @ViewInject(R.id.coupon_item_action_copylink_img)
        private ImageView copyLinkImage;
        @ViewInject(R.id.coupon_item_action_copylink_tv)
        private TextView copyLinkText;

        /**
         * Message text of the empty-list layout, set from the ListEmptyEntity message.
         */
        @ViewInject(R.id.coupon_empty_msg)
        private TextView emptyMessageText;

        /**
         * Message text of the bottom loading row.
         */
        @ViewInject(R.id.tv_msg)
        private TextView messageText;

        /**
         * Animated image of the bottom loading row; binding hands it to the BottomEntity and
         * starts it.
         */
        @ViewInject(R.id.gif_image)
        private GifImageView gifImage;

        /**
         * Button of the empty and guide layouts; it receives the click listener and, for an empty
         * entry, the entity tag.
         */
        @ViewInject(R.id.coupon_empty_add_button)
        private Button emptyAddButton;

        @ViewInject(R.id.empty_search_button)
        private Button emptySearchButton;

        //property items
        @ViewInject(R.id.coupon_item_property_layout)
        private LinearLayout propertyLayout;
        /**
         * Coupon card text views filled from name, leastCostLimit and the sized amount span.
         */
        @ViewInject(R.id.coupon_item_property_title)
        private TextView titleText;
        @ViewInject(R.id.coupon_item_property_limit)
        private TextView limitText;
        @ViewInject(R.id.coupon_item_property_amount)
        private TextView amountText;

        /**
         * Date range and sent/used count lines; each is hidden when its numbers are negative.
         */
        @ViewInject(R.id.coupon_item_property_valid_date_txview)
        private TextView validDateText;
        @ViewInject(R.id.coupon_item_property_num_txview)
        private TextView numText;

        /**
         * Delete action; disabled with edit for most statuses but kept clickable for status 8.
         */
        @ViewInject(R.id.coupon_item_action_delete_layout)
        private RelativeLayout deleteLayout;
        @ViewInject(R.id.coupon_item_action_delete_img)
        private ImageView deleteImage;
        @ViewInject(R.id.coupon_item_action_delete_tv)
        private TextView deleteText;

        /**
         * Row of the three actions, hidden in IM select mode; it is null-checked before use.
         */
        @ViewInject(R.id.coupon_item_action_layout)
        private LinearLayout actionLayout;


        /**
         * Builds a holder for one inflated row and attaches the listener to the views that the
         * given view type's layout is expected to contain.
         */
        public ItemRecycleViewHolder(Context context, View root, int viewType, View.OnClickListener listener) {
            super(root);
            this.itemRootView = root;
            this.context = context;
            // Fills every @ViewInject field by looking its id up under root; this has to run
            // before the switch below reads the fields.
            ViewUtils.inject(this, root);
            // The coupon item, the empty layout and the IM guide layout get the click listener; the
            // bottom layout has none. The coupon item layout must contain all four action and
            // property views.
            switch (viewType) {
                case VIEW_TYPE_LIST_NORMAL:
                    deleteLayout.setOnClickListener(listener);
                    copyLinkLayout.setOnClickListener(listener);
                    editLayout.setOnClickListener(listener);
                    propertyLayout.setOnClickListener(listener);
                    break;
                case VIEW_TYPE_LIST_EMPTY:
                case VIEW_TYPE_GUIDE_EMPTY:
                    // The check lets a layout without this id pass without a NullPointerException.
                    if(emptyAddButton!=null){
                        emptyAddButton.setOnClickListener(listener);
                    }
                    break;
            }
        }

        /**
         * Sets the card background to resId and, when resId is one of the five status drawables,
         * gives edit, copy link and delete the icon and text color of that status; any other id
         * changes only the background. Callers that disable actions run this first, because
         * setActionsEnabled then overwrites the edit and delete styling with the disabled icons
         * and grey.
         */
        public void setStatus(int resId) {
            propertyLayout.setBackgroundDrawable(context.getResources().getDrawable(resId));
            // The switch compares drawable ids, so a new status drawable needs its own case here
            // for the actions to match it.
            switch (resId) {
                case R.drawable.coupon_status_check_failed:
                    editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_check_failed));
                    editText.setTextColor(context.getResources().getColor(R.color.coupon_status_check_failed_color));

                    copyLinkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_share_check_failed));
                    copyLinkText.setTextColor(context.getResources().getColor(R.color.coupon_status_check_failed_color));

                    deleteImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_delete_check_failed));
                    deleteText.setTextColor(context.getResources().getColor(R.color.coupon_status_check_failed_color));
                    break;
                case R.drawable.coupon_status_init:
                    editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_init));
                    editText.setTextColor(context.getResources().getColor(R.color.coupon_status_init_color));

                    copyLinkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_share_init));
                    copyLinkText.setTextColor(context.getResources().getColor(R.color.coupon_status_init_color));

                    deleteImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_delete_init));
                    deleteText.setTextColor(context.getResources().getColor(R.color.coupon_status_init_color));
                    break;
                case R.drawable.coupon_status_pre_check:
                    editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_pre_check));
                    editText.setTextColor(context.getResources().getColor(R.color.coupon_status_pre_check_color));

                    copyLinkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_share_pre_check));
                    copyLinkText.setTextColor(context.getResources().getColor(R.color.coupon_status_pre_check_color));

                    deleteImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_delete_pre_check));
                    deleteText.setTextColor(context.getResources().getColor(R.color.coupon_status_pre_check_color));
                    break;
                case R.drawable.coupon_status_pre_valid:
                    editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_pre_valid));
                    editText.setTextColor(context.getResources().getColor(R.color.coupon_status_pre_valid_color));

                    copyLinkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_share_pre_valid));
                    copyLinkText.setTextColor(context.getResources().getColor(R.color.coupon_status_pre_valid_color));

                    deleteImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_delete_pre_valid));
                    deleteText.setTextColor(context.getResources().getColor(R.color.coupon_status_pre_valid_color));

                    break;
                case R.drawable.coupon_status_valid:
                    editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_valid));
                    editText.setTextColor(context.getResources().getColor(R.color.coupon_status_valid_color));

                    copyLinkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_share_valid));
                    copyLinkText.setTextColor(context.getResources().getColor(R.color.coupon_status_valid_color));

                    deleteImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_delete_valid));
                    deleteText.setTextColor(context.getResources().getColor(R.color.coupon_status_valid_color));
                    break;
                // Unknown ids leave the action icons and colors as the recycled row last had them.
                default:
                    break;
            }

        }

        /**
         * Attaches the bound entity to the views the shared click listener is set on, so a click
         * can be traced back to its row's data. Coupons tag all four coupon views, an empty-list
         * entry tags the add button, and other entities tag nothing.
         */
        public void setTag(Object tag) {
            // The cast throws ClassCastException for a tag that is not a ZhiDaEntity;
            // onBindViewHolder passes only list entries.
            ZhiDaEntity entity = (ZhiDaEntity) tag;
            if (entity instanceof CouponListEntity.CouponEntity) {
                this.propertyLayout.setTag(tag);
                this.editLayout.setTag(tag);
                this.deleteLayout.setTag(tag);
                this.copyLinkLayout.setTag(tag);
            } else if (entity instanceof ListEmptyEntity) {
                // Unlike the constructor this does not check emptyAddButton for null, so the
                // empty-list layout must contain the button.
                this.emptyAddButton.setTag(tag);
            }
        }
    }

    /**
     * Copies the given rows into the adapter's own list; a null list leaves it empty.
     */
    public CouponListRecycleAdapter(List<ZhiDaEntity> entityList) {
        this.replaceDataList(entityList);
    }

    /**
     * Returns the position-to-view map filled during binding; it is null until the first holder is
     * created and is replaced by a new map at each creation.
     */
    public SparseArray<View> getSparseArrayView() {
        return this.positionViews;
    }

    /**
     * Set this before the RecyclerView creates holders, since each holder takes the listener when
     * it is built.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Looks a view up by id, first in viewCache and then under rootView, caching the result. A
     * miss is stored as null, which the next get reports as a miss again, so the search repeats
     * until the view exists. The unchecked cast to T fails at the caller if the view has another
     * type.
     */
    private <T extends View> T findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            // rootView is set only in onCreateViewHolder; before that this line throws
            // NullPointerException.
            view = this.rootView.findViewById(id);
            if (view == null) {
                LogUtils.d1("no view that id is : " + id);
            }
            viewCache.put(id, view);
        }

        return (T) view;
    }

    /**
     * Same lookup and caching as findCachedView but public; cls only fixes the return type and is
     * not checked against the view.
     */
    public <T extends View> T obtainView(int id, Class<T> cls) {
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }

        View view = viewCache.get(id);
        if (view == null) {
            view = this.rootView.findViewById(id);
            if (view == null) {
                LogUtils.d1("no view that id is : " + id);
            }
            viewCache.put(id, view);
        }
        return view == null ? null : (T) view;
    }

    /**
     * Searches the current rootView with no cache, so the result follows whichever row was
     * inflated last; cls only fixes T.
     */
    public <T extends View> T getCurrentView(int id, Class<T> cls) {
        return this.rootView.findViewById(id);
    }

    public boolean isFromImSelect() {
        return fromImSelect;
    }

    public void setFromImSelect(boolean fromImSelect) {
        this.fromImSelect = fromImSelect;
    }

    /**
     * Replaces all rows with a copy of the given list and redraws the whole list; a null argument
     * is ignored, leaving the rows as they are and sending no notification.
     */
    public void replaceDataList(List<ZhiDaEntity> entityList) {
        if (entityList != null) {
            if (this.entityList != null) {
                this.entityList.clear();
                this.entityList.addAll(entityList);
            } else {
                this.entityList = entityList;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves exactly one row, the given entity, or no rows when the entity is null; both cases
     * redraw the whole list.
     */
    public void replaceData(ZhiDaEntity entity) {
        if (entity != null) {
            if (this.entityList != null) {
                this.entityList.clear();
                this.entityList.add(entity);
                notifyDataSetChanged();
            }
        } else {
            if (entity == null && this.entityList != null) {
                this.entityList.clear();
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Appends a copy of the given rows after the current ones and redraws every row; null is
     * ignored. A bottom entry already at the end ends up in front of the new rows, so remove it
     * first with removeBottomData if it must stay last.
     */
    public void addDataList(List<ZhiDaEntity> entityList) {
        if (entityList != null) {
            if (this.entityList != null) {
                this.entityList.addAll(entityList);
            } else {
                this.entityList = entityList;
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Drops the last row whatever it is; the entity argument is only checked for null, never
     * compared. Call it only while the bottom row is last: on an empty list remove(-1) throws
     * IndexOutOfBoundsException. Only the removed row is notified, so the other rows keep their
     * views.
     */
    public void removeBottomData(ZhiDaEntity entity) {
        if (entity != null && entityList != null) {
            int index = entityList.size() - 1;
            entityList.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Appends the entity as the new last row, for example a BottomEntity that shows the loading
     * row, and redraws every row.
     */
    public void addBottomData(ZhiDaEntity entity) {
        if (entity != null) {
            if (this.entityList != null) {
                this.entityList.add(entity);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return entityList != null ? entityList.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ZhiDaEntity getItem(int position) {
        return entityList != null ? entityList.get(position) : null;
    }

    /**
     * Chooses the view type from the entity's class. CouponEntity and any class not listed fall
     * through to VIEW_TYPE_LIST_NORMAL and so get the coupon layout.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_LIST_NORMAL;
        ZhiDaEntity entity = getItem(position);
        if (entity instanceof BottomEntity) {
            viewType = VIEW_TYPE_BOTTOM_VIEW;
        } else if (entity instanceof ListEmptyEntity) {
            viewType = VIEW_TYPE_LIST_EMPTY;
        } else if (entity instanceof GuideErrorEntity) {
            viewType = VIEW_TYPE_GUIDE_EMPTY;
        }
        return viewType;
    }

    /**
     * Maps each of the four view types to its layout; any other value returns 0, which is not a
     * layout id, so inflating it would throw.
     */
    private static int layoutForViewType(int viewType) {
        int layout = 0;
        switch (viewType) {
            case VIEW_TYPE_LIST_NORMAL:
                layout = R.layout.listview_coupon_list_item;
                break;
            case VIEW_TYPE_LIST_EMPTY:
                layout = R.layout.coupon_widget_load_error_layout;
                break;
            case VIEW_TYPE_BOTTOM_VIEW:
                layout = R.layout.order_widget_load_data_layout;
                break;
            case VIEW_TYPE_GUIDE_EMPTY:
                // This case has no break and falls into default, which only breaks, so the guide
                // layout id is kept.
                layout = R.layout.coupon_widget_im_add_guide_layout;
            default:
                break;
        }
        return layout;
    }

    @Override
    public void onBindViewHolder(ItemRecycleViewHolder holder, int position) {
        // Reads entityList directly, so the position must lie inside it; context and positionViews
        // must already be set by onCreateViewHolder.
        ZhiDaEntity entity = entityList.get(position);
        if (entity != null && entity instanceof CouponListEntity.CouponEntity) {
            CouponListEntity.CouponEntity citem = (CouponListEntity.CouponEntity) entity;


            LogUtils.d1("title is %s,amount is %s", citem.name, citem.amount);
            if (holder.actionLayout != null) {
                // Hides the edit, copy-link and delete row when coupons are listed for IM
                // selection.
                holder.actionLayout.setVisibility(this.isFromImSelect() ? View.GONE : View.VISIBLE);
            }
            // A missing name shows the literal text null rather than a blank title.
            if (citem.name == null) {
                holder.titleText.setText("null");
            } else {
                holder.titleText.setText(citem.name);
            }
            // A limit of 0 hides the limit text; otherwise the value is divided by 100 before
            // formatting, the same scale the digit amount below uses for its whole part.
            if (0 != citem.leastCostLimit) {

                String limit = String.format(context.getString(R.string.coupon_item_limit), citem.leastCostLimit / 100);
                holder.limitText.setVisibility(View.VISIBLE);
                holder.limitText.setText(limit);
            } else {
                // INVISIBLE rather than GONE, so the card keeps the space of the hidden text.
                holder.limitText.setVisibility(View.INVISIBLE);
            }
            // Both times must be non-negative for the date range to show; a negative one hides it.
            if (citem.enableTime >= 0 && citem.expireTime >= 0) {
                holder.validDateText.setVisibility(View.VISIBLE);
                String validDateText = context.getString(R.string.coupon_item_valid_time);
                String enableTime = String.valueOf(citem.enableTime);
                String expireTime = String.valueOf(citem.expireTime);
                // String.valueOf of a number is never empty, so the formatted range is the one
                // that gets set.
                if (!TextUtils.isEmpty(enableTime) && !TextUtils.isEmpty(expireTime)) {
                    // The format string receives the converted start date first and the end date
                    // second.
                    validDateText = String.format(validDateText, CommonUtils.timeStamp2Date3(enableTime), CommonUtils.timeStamp2Date3(expireTime));
                } else {
                    validDateText = null;
                }
                holder.validDateText.setText(validDateText);
            } else {
                holder.validDateText.setVisibility(View.INVISIBLE);
            }

            switch (citem.type) {
                case ENTITY_TYPE_COUPON_NORMAL://数字券类型
                    if (citem.amount != null) {
                        // The amount must be an integer string of hundredths; Integer.parseInt
                        // throws NumberFormatException for anything else, such as 12.5.
                        int preCent = Integer.parseInt(citem.amount);
                        // Splits into whole part and hundredths: 12345 gives 123 and 45, shown as
                        // 123.45; 1250 gives 12 and 50, shown as 12.5 because a trailing zero is
                        // dropped; 1205 gives 12.05; 1200 shows as 12 with no decimal point.
                        int yuan = preCent / 100;
                        int mao = preCent % 100;
                        String maoStr = "";
                        if (mao == 0) {
                            maoStr = String.valueOf(yuan);
                        } else {
                            maoStr = mao < 10 ? "0" + String.valueOf(mao) : String.valueOf(mao % 10 == 0 ? mao / 10 : mao);
                            maoStr = String.valueOf(yuan) + "." + maoStr;
                        }
                        String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), maoStr);
                        SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                        builder.clearSpans();
                        // A whole part of 10000 or more, such as 1000000 hundredths, gets
                        // LARGE_TEXT_SIZE. The span starts at index 1 and covers maoStr.length()
                        // characters, so it sizes the value only if the format puts exactly one
                        // character before it; formatted text shorter than maoStr.length() + 1
                        // makes setSpan throw.
                        if ((yuan / (10000)) > 0) {
                            builder.setSpan(new AbsoluteSizeSpan(LARGE_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.amountText.setText(builder);
                    }
                    break;
                case ENTITY_TYPE_COUPON_DISCOUNT://折扣券类型
                    // The discount value is inserted as given with no parsing, and the span covers
                    // its characters from index 0, so the format must start with the value. A
                    // single character such as 8 gets DISCOUNT_TEXT_SIZE; a longer value such as
                    // 8.5 gets DEFAULT_TEXT_SIZE.
                    if (citem.amount != null) {
                        String amount = String.format(context.getString(R.string.coupon_item_amount_discount), citem.amount);
                        SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                        builder.clearSpans();
                        if (citem.amount.length() == 1) {
                            builder.setSpan(new AbsoluteSizeSpan(DISCOUNT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.amountText.setText(builder);
                    }
                    break;
                case ENTITY_TYPE_COUPON_TEXT:
                    // Both branches use DEFAULT_TEXT_SIZE: a one-character value sizes index 0 to
                    // 1, anything longer sizes only index 1 to 2 of the formatted text.
                    if (citem.amount != null) {
                        String amount = String.format(context.getString(R.string.coupon_item_amount_text), citem.amount);
                        SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                        builder.clearSpans();
                        if (citem.amount.length() == 1) {
                            builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.amountText.setText(builder);

                    }
                    break;
                default:
                    //initialize default
                    String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), "0");
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.amountText.setText(builder);
                    break;
            }
            // Both counts must be non-negative for the line to show; the format takes the sent
            // count first and the used count second.
            if (citem.sendNum >= 0 && citem.usedNum >= 0) {
                holder.numText.setVisibility(View.VISIBLE);
                String couponNum = String.format(context.getString(R.string.coupon_item_num), citem.sendNum, citem.usedNum);
                holder.numText.setText(couponNum);
            } else {
                holder.numText.setVisibility(View.INVISIBLE);
            }

            // The status picks background and action styling. Cases that call
            // setActionsEnabled(false) run setStatus first, since disabling replaces the edit and
            // delete icons with the disabled ones and greys their text; copy link keeps the status
            // colors and stays clickable.
            switch (citem.status) {
                case COUPON_STATUS_INIT:
                    holder.setStatus(R.drawable.coupon_status_init);

                    // Status 1 is the only case here that makes edit and delete clickable again,
                    // restoring a recycled row that an earlier bind disabled.
                    setActionsEnabled(holder, true);
                    break;
                case COUPON_STATUS_CHECK_FAILED:
                    holder.setStatus(R.drawable.coupon_status_check_failed);
                    setActionsEnabled(holder, false);
                    break;
                case COUPON_STATUS_PRE_CHECK:
                    holder.setStatus(R.drawable.coupon_status_pre_check);
                    setActionsEnabled(holder, false);
                    break;
                // Statuses 4 to 7 disable edit and delete but leave the background and copy-link
                // styling from whatever the holder last showed.
                case COUPON_STATUS_UNUSED_4:
                case COUPON_STATUS_UNUSED_5:
                case COUPON_STATUS_UNUSED_6:
                case COUPON_STATUS_UNUSED_7:
                    setActionsEnabled(holder, false);
                    break;
                // Pre-valid greys out and disables only edit; delete stays clickable and keeps the
                // pre-valid icon and color from setStatus.
                case COUPON_STATUS_PRE_VALID:
                    holder.setStatus(R.drawable.coupon_status_pre_valid);
                    holder.editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_check_failed));
                    holder.editText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.editLayout.setClickable(false);
                    holder.deleteLayout.setClickable(true);

                    break;
                case COUPON_STATUS_VALID:
                    holder.setStatus(R.drawable.coupon_status_valid);
                    setActionsEnabled(holder, false);
                    break;
                // Any other status changes nothing, so a recycled holder keeps its earlier styling
                // and clickability.
                default:
                    break;
            }
        } else if (entity instanceof BottomEntity) {
            BottomEntity bottom = (BottomEntity) entity;
            // An empty message keeps the text that the layout or a recycled row already had.
            if (!TextUtils.isEmpty(bottom.mMsg)) {
                holder.messageText.setText(bottom.mMsg);
            }
            if (holder.gifImage != null) {
                // The entity keeps a reference to the gif view it is shown in, and the animation
                // is started again on every bind.
                bottom.mGifImageView = holder.gifImage;
                bottom.mGifImageView.startAnimation();
            }
        } else if (entity instanceof ListEmptyEntity) {
            ListEmptyEntity empty = (ListEmptyEntity) entity;
            if (!TextUtils.isEmpty(empty.mMsg)) {
                String text = context.getString(R.string.coupon_empty_warning_format_tv_string);
                String msg = empty.mMsg;
                // Only four messages are recognised. The all and valid tab names show the generic
                // empty text with the add button; pre-valid and failed are put into the format
                // string and the button is hidden. Any other non-empty message changes nothing.
                if (msg.equals(context.getString(R.string.coupon_item_all)) || msg.equals(context.getString(R.string.coupon_item_valid))) {
                    //需要显示添加按钮
                    holder.emptyMessageText.setText(R.string.coupon_empty_warning_tv_string);
                    holder.emptyAddButton.setVisibility(View.VISIBLE);
                } else if (msg.equals(context.getString(R.string.coupon_item_pre_valid)) || msg.equals(context.getString(R.string.coupon_item_failed))) {
                    msg = String.format(text, msg);
                    holder.emptyMessageText.setText(msg);
                    //只需要显示文字信息
                    holder.emptyAddButton.setVisibility(View.GONE);
                }
            } else {
                // An empty message shows the generic text but leaves the button's visibility as it
                // was.
                holder.emptyMessageText.setText(R.string.coupon_empty_warning_tv_string);
            }
        }
        // Runs after the branch for every entity type; only coupon and empty-list entries end up
        // tagged.
        holder.setTag(entity);
        // positionViews is set by onCreateViewHolder, which RecyclerView calls before it binds any
        // new holder.
        positionViews.put(position, holder.itemRootView);
    }

    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        positionViews = new SparseArray<View>();

        LayoutInflater inflater = LayoutInflater.from(context);


        int layoutId = layoutForViewType(i);

        // false keeps the view detached while still giving it the parent's layout params, since
        // RecyclerView attaches rows itself.
        rootView = inflater.inflate(layoutId, viewGroup, false);
        return new ItemRecycleViewHolder(context, rootView, i, this.clickListener);
    }

    /**
     * Same empty-row logic as the ListEmptyEntity branch of onBindViewHolder, including that an
     * unrecognised non-empty message changes nothing and emptyAddButton is not null-checked.
     */
    private void bindListEmpty(ItemRecycleViewHolder holder, ListEmptyEntity empty) {
        if (!TextUtils.isEmpty(empty.mMsg)) {
            String text = context.getString(R.string.coupon_empty_warning_format_tv_string);
            String msg = empty.mMsg;
            if (msg.equals(context.getString(R.string.coupon_item_all)) || msg.equals(context.getString(R.string.coupon_item_valid))) {
                //需要显示添加按钮
                holder.emptyMessageText.setText(R.string.coupon_empty_warning_tv_string);
                holder.emptyAddButton.setVisibility(View.VISIBLE);
            } else if (msg.equals(context.getString(R.string.coupon_item_pre_valid)) || msg.equals(context.getString(R.string.coupon_item_failed))) {
                msg = String.format(text, msg);
                holder.emptyMessageText.setText(msg);
                //只需要显示文字信息
                holder.emptyAddButton.setVisibility(View.GONE);
            }
        } else {
            holder.emptyMessageText.setText(R.string.coupon_empty_warning_tv_string);
        }
    }

    /**
     * Static copy of the bottom branch of onBindViewHolder; it reads no adapter state, only the
     * holder and the entity.
     */
    private static void bindBottom(ItemRecycleViewHolder holder, BottomEntity bottom) {
        if (!TextUtils.isEmpty(bottom.mMsg)) {
            holder.messageText.setText(bottom.mMsg);
        }
        if (holder.gifImage != null) {
            bottom.mGifImageView = holder.gifImage;
            bottom.mGifImageView.startAnimation();
        }
    }

    /**
     * Runs the coupon steps of onBindViewHolder in the same order. Unlike that branch, it never
     * sets the date or count text back to VISIBLE, so once hidden on a recycled holder they stay
     * hidden until another path shows them. It neither tags views nor records positionViews.
     */
    private void bindCoupon(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        LogUtils.d1("title is %s,amount is %s", citem.name, citem.amount);
        if (holder.actionLayout != null) {
            holder.actionLayout.setVisibility(this.isFromImSelect() ? View.GONE : View.VISIBLE);
        }
        if (citem.name == null) {
            holder.titleText.setText("null");
        } else {
            holder.titleText.setText(citem.name);
        }
        if (0 != citem.leastCostLimit) {

            String limit = String.format(context.getString(R.string.coupon_item_limit), citem.leastCostLimit / 100);
            holder.limitText.setVisibility(View.VISIBLE);
            holder.limitText.setText(limit);
        } else {
            holder.limitText.setVisibility(View.INVISIBLE);
        }
        if (citem.enableTime >= 0 && citem.expireTime >= 0) {
            String validDateText = context.getString(R.string.coupon_item_valid_time);
            String enableTime = String.valueOf(citem.enableTime);
            String expireTime = String.valueOf(citem.expireTime);
            if (!TextUtils.isEmpty(enableTime) && !TextUtils.isEmpty(expireTime)) {
                validDateText = String.format(validDateText, CommonUtils.timeStamp2Date3(enableTime), CommonUtils.timeStamp2Date3(expireTime));
            } else {
                validDateText = null;
            }
            holder.validDateText.setText(validDateText);
        } else {
            holder.validDateText.setVisibility(View.INVISIBLE);
        }

        switch (citem.type) {
            case ENTITY_TYPE_COUPON_NORMAL://数字券类型
                if (citem.amount != null) {
                    // For example 1999 hundredths gives whole part 19 and remainder 99, shown as
                    // 19.99.
                    int preCent = Integer.parseInt(citem.amount);
                    int yuan = preCent / 100;
                    int mao = preCent % 100;
                    String maoStr = "";
                    if (mao == 0) {
                        maoStr = String.valueOf(yuan);
                    } else {
                        maoStr = mao < 10 ? "0" + String.valueOf(mao) : String.valueOf(mao % 10 == 0 ? mao / 10 : mao);
                        maoStr = String.valueOf(yuan) + "." + maoStr;
                    }
                    String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), maoStr);
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    // Same size rule as the bind branch: a whole part of 10000 or more switches to
                    // LARGE_TEXT_SIZE, starting at index 1 of the formatted text.
                    if ((yuan / (10000)) > 0) {
                        builder.setSpan(new AbsoluteSizeSpan(LARGE_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.amountText.setText(builder);
                }
                break;
            case ENTITY_TYPE_COUPON_DISCOUNT://折扣券类型
                if (citem.amount != null) {
                    String amount = String.format(context.getString(R.string.coupon_item_amount_discount), citem.amount);
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    if (citem.amount.length() == 1) {
                        builder.setSpan(new AbsoluteSizeSpan(DISCOUNT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.amountText.setText(builder);
                }
                break;
            case ENTITY_TYPE_COUPON_TEXT:
                if (citem.amount != null) {
                    String amount = String.format(context.getString(R.string.coupon_item_amount_text), citem.amount);
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    if (citem.amount.length() == 1) {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.amountText.setText(builder);

                }
                break;
            default:
                //initialize default
                String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), "0");
                SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                builder.clearSpans();
                builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.amountText.setText(builder);
                break;
        }
        if (citem.sendNum >= 0 && citem.usedNum >= 0) {
            String couponNum = String.format(context.getString(R.string.coupon_item_num), citem.sendNum, citem.usedNum);
            holder.numText.setText(couponNum);
        } else {
            holder.numText.setVisibility(View.INVISIBLE);
        }

        // Status handling matches bindCouponStatus, including running setStatus before
        // setActionsEnabled.
        switch (citem.status) {
            case COUPON_STATUS_INIT:
                holder.setStatus(R.drawable.coupon_status_init);

                setActionsEnabled(holder, true);
                break;
            case COUPON_STATUS_CHECK_FAILED:
                holder.setStatus(R.drawable.coupon_status_check_failed);
                setActionsEnabled(holder, false);
                break;
            case COUPON_STATUS_PRE_CHECK:
                holder.setStatus(R.drawable.coupon_status_pre_check);
                setActionsEnabled(holder, false);
                break;
            case COUPON_STATUS_UNUSED_4:
            case COUPON_STATUS_UNUSED_5:
            case COUPON_STATUS_UNUSED_6:
            case COUPON_STATUS_UNUSED_7:
                setActionsEnabled(holder, false);
                break;
            case COUPON_STATUS_PRE_VALID:
                holder.setStatus(R.drawable.coupon_status_pre_valid);
                holder.editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_check_failed));
                holder.editText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.editLayout.setClickable(false);
                holder.deleteLayout.setClickable(true);

                break;
            case COUPON_STATUS_VALID:
                holder.setStatus(R.drawable.coupon_status_valid);
                setActionsEnabled(holder, false);
                break;
            default:
                break;
        }
    }


    /**
     * Null names show the literal text null; static because it touches only the holder.
     */
    private static void bindCouponTitle(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (citem.name == null) {
            holder.titleText.setText("null");
        } else {
            holder.titleText.setText(citem.name);
        }
    }


    /**
     * Applies the status styling on its own. Status 8 is the only case that leaves delete
     * clickable while edit is disabled; statuses outside 1 to 9 leave the holder untouched.
     */
    private void bindCouponStatus(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {

        switch (citem.status) {
            case COUPON_STATUS_INIT:
                holder.setStatus(R.drawable.coupon_status_init);

                setActionsEnabled(holder, true);
                break;
            case COUPON_STATUS_CHECK_FAILED:
                holder.setStatus(R.drawable.coupon_status_check_failed);
                setActionsEnabled(holder, false);
                break;
            case COUPON_STATUS_PRE_CHECK:
                holder.setStatus(R.drawable.coupon_status_pre_check);
                setActionsEnabled(holder, false);
                break;
            case COUPON_STATUS_UNUSED_4:
            case COUPON_STATUS_UNUSED_5:
            case COUPON_STATUS_UNUSED_6:
            case COUPON_STATUS_UNUSED_7:
                setActionsEnabled(holder, false);
                break;
            case COUPON_STATUS_PRE_VALID:
                holder.setStatus(R.drawable.coupon_status_pre_valid);
                holder.editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_check_failed));
                holder.editText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.editLayout.setClickable(false);
                holder.deleteLayout.setClickable(true);

                break;
            case COUPON_STATUS_VALID:
                holder.setStatus(R.drawable.coupon_status_valid);
                setActionsEnabled(holder, false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the sent and used counts when both are non-negative; it hides the text otherwise but
     * never makes it visible again itself.
     */
    private void bindCouponNum(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (citem.sendNum >= 0 && citem.usedNum >= 0) {
            String couponNum = String.format(context.getString(R.string.coupon_item_num), citem.sendNum, citem.usedNum);
            holder.numText.setText(couponNum);
        } else {
            holder.numText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches on type to the three amount formats plus the zero default, repeating the bodies of
     * bindDigitAmount, bindDiscountAmount and bindTextAmount inline rather than calling them.
     */
    private void bindCouponAmountByType(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        switch (citem.type) {
            case ENTITY_TYPE_COUPON_NORMAL://数字券类型
                if (citem.amount != null) {
                    // For example 5 hundredths gives whole part 0 and remainder 5, padded to 05
                    // and shown as 0.05.
                    int preCent = Integer.parseInt(citem.amount);
                    int yuan = preCent / 100;
                    int mao = preCent % 100;
                    String maoStr = "";
                    if (mao == 0) {
                        maoStr = String.valueOf(yuan);
                    } else {
                        maoStr = mao < 10 ? "0" + String.valueOf(mao) : String.valueOf(mao % 10 == 0 ? mao / 10 : mao);
                        maoStr = String.valueOf(yuan) + "." + maoStr;
                    }
                    String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), maoStr);
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    if ((yuan / (10000)) > 0) {
                        builder.setSpan(new AbsoluteSizeSpan(LARGE_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.amountText.setText(builder);
                }
                break;
            case ENTITY_TYPE_COUPON_DISCOUNT://折扣券类型
                if (citem.amount != null) {
                    String amount = String.format(context.getString(R.string.coupon_item_amount_discount), citem.amount);
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    if (citem.amount.length() == 1) {
                        builder.setSpan(new AbsoluteSizeSpan(DISCOUNT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.amountText.setText(builder);
                }
                break;
            case ENTITY_TYPE_COUPON_TEXT:
                if (citem.amount != null) {
                    String amount = String.format(context.getString(R.string.coupon_item_amount_text), citem.amount);
                    SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                    builder.clearSpans();
                    if (citem.amount.length() == 1) {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.amountText.setText(builder);

                }
                break;
            default:
                //initialize default
                String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), "0");
                SpannableStringBuilder builder = new SpannableStringBuilder(amount);
                builder.clearSpans();
                builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.amountText.setText(builder);
                break;
        }
    }


    /**
     * Text-type amount: a one-character value is sized at index 0, a longer one only at index 1,
     * both at DEFAULT_TEXT_SIZE. A null amount leaves the earlier text in place.
     */
    private void bindTextAmount(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (citem.amount != null) {
            String amount = String.format(context.getString(R.string.coupon_item_amount_text), citem.amount);
            SpannableStringBuilder builder = new SpannableStringBuilder(amount);
            builder.clearSpans();
            if (citem.amount.length() == 1) {
                builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.amountText.setText(builder);

        }
    }

    /**
     * A single-character discount gets the larger DISCOUNT_TEXT_SIZE; the span always starts at
     * index 0 of the formatted text, and a null amount leaves the earlier text.
     */
    private void bindDiscountAmount(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (citem.amount != null) {
            String amount = String.format(context.getString(R.string.coupon_item_amount_discount), citem.amount);
            SpannableStringBuilder builder = new SpannableStringBuilder(amount);
            builder.clearSpans();
            if (citem.amount.length() == 1) {
                builder.setSpan(new AbsoluteSizeSpan(DISCOUNT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 0, citem.amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.amountText.setText(builder);
        }
    }

    /**
     * Turns an integer string of hundredths into decimal text: 300 becomes 3, 310 becomes 3.1 and
     * 301 becomes 3.01. A whole part of 10000 or more switches to LARGE_TEXT_SIZE.
     */
    private void bindDigitAmount(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (citem.amount != null) {
            int preCent = Integer.parseInt(citem.amount);
            int yuan = preCent / 100;
            int mao = preCent % 100;
            String maoStr = "";
            if (mao == 0) {
                maoStr = String.valueOf(yuan);
            } else {
                maoStr = mao < 10 ? "0" + String.valueOf(mao) : String.valueOf(mao % 10 == 0 ? mao / 10 : mao);
                maoStr = String.valueOf(yuan) + "." + maoStr;
            }
            String amount = String.format(context.getString(R.string.coupon_item_amount_digit_s), maoStr);
            SpannableStringBuilder builder = new SpannableStringBuilder(amount);
            builder.clearSpans();
            if ((yuan / (10000)) > 0) {
                builder.setSpan(new AbsoluteSizeSpan(LARGE_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new AbsoluteSizeSpan(DEFAULT_TEXT_SIZE, true), 1, maoStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.amountText.setText(builder);
        }
    }

    /**
     * Formats the start and end times through CommonUtils.timeStamp2Date3 when both are
     * non-negative and hides the text otherwise; like bindCoupon, it never sets the text visible.
     */
    private void bindValidTime(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (citem.enableTime >= 0 && citem.expireTime >= 0) {
            String validDateText = context.getString(R.string.coupon_item_valid_time);
            String enableTime = String.valueOf(citem.enableTime);
            String expireTime = String.valueOf(citem.expireTime);
            if (!TextUtils.isEmpty(enableTime) && !TextUtils.isEmpty(expireTime)) {
                validDateText = String.format(validDateText, CommonUtils.timeStamp2Date3(enableTime), CommonUtils.timeStamp2Date3(expireTime));
            } else {
                validDateText = null;
            }
            holder.validDateText.setText(validDateText);
        } else {
            holder.validDateText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any non-zero limit shows the text, divided by 100 before formatting; only exactly 0 hides
     * it.
     */
    private void bindLeastCostLimit(ItemRecycleViewHolder holder, CouponListEntity.CouponEntity citem) {
        if (0 != citem.leastCostLimit) {

            String limit = String.format(context.getString(R.string.coupon_item_limit), citem.leastCostLimit / 100);
            holder.limitText.setVisibility(View.VISIBLE);
            holder.limitText.setText(limit);
        } else {
            holder.limitText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets whether edit and delete respond to clicks; copy link is never touched. Disabling also
     * swaps their icons for the disabled ones and greys their text, while enabling leaves the
     * icons and colors that setStatus set.
     */
    private void setActionsEnabled(ItemRecycleViewHolder holder, boolean enabled) {
        if (!enabled) {
            holder.editImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_edit_check_failed));
            holder.editText.setTextColor(context.getResources().getColor(R.color.gray));

            holder.deleteImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_action_delete_check_failed));
            holder.deleteText.setTextColor(context.getResources().getColor(R.color.gray));
        }
        holder.editLayout.setClickable(enabled);
        holder.deleteLayout.setClickable(enabled);
    }

    /**
     * Only CouponEntity items are compared; a bottom or empty entry in the list is skipped. The
     * last matching id wins. The caller must notify the adapter; this method does not. Returns the
     * removed index or -1.
     */
    public int removeItemData(CouponListEntity.CouponEntity citem) {
        int index = -1;
        if (citem != null && entityList != null)
        {
            if (entityList != null) {
                for (int i = 0; i < entityList.size(); i++) {
                    if (entityList.get(i) instanceof CouponListEntity.CouponEntity
                            && CommonUtils.stringCompare(((CouponListEntity.CouponEntity) entityList.get(i)).id, citem.id)) {
                        index = i;
                    }
                }
            }

            if (index != -1) {
                // remove(int) shifts later rows down by one, so positionViews entries after this
                // index no longer match their rows until they are bound again.
                entityList.remove(index);

                return index;
            }
        }
        return index;
    }

    /**
     * Returns the last index whose coupon id matches, or -1. Unlike removeItemData it casts every
     * entry without an instanceof check, so a bottom or empty entry in the list throws
     * ClassCastException, and citem must not be null.
     */
    private int indexOfCoupon(CouponListEntity.CouponEntity citem) {
        int index = -1;
        if (entityList != null) {
            for (int i = 0; i < entityList.size(); i++) {
                if (CommonUtils.stringCompare(((CouponListEntity.CouponEntity) entityList.get(i)).id, citem.id)) {
                    index = i;
                }
            }
        }
        return index;
    }
}
