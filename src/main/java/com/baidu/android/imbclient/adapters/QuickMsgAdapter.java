/*
 * Loads the quick-reply messages for the current app from the local database, keeps only those
 * marked as shown, orders them by newest modification time first and shows each message's text in
 * a grid cell. initData runs once in the constructor and can be called again to reload; it
 * replaces the entities list, so callers must call notifyDataSetChanged afterwards for the grid to
 * change. The code allows the list to end up null or empty, and getCount and getItem treat null as
 * no rows.
 */
package com.baidu.android.imbclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QuickMsgAdapter extends BaseAdapter {
    /**
     * Replaced wholesale by the query result in initData, so the code treats it as possibly null.
     */
    List<QuickMsgEntity> entities = new ArrayList<QuickMsgEntity>();

    private Context context;

    private LayoutInflater inflater;
    
    public QuickMsgAdapter(Context context){
        this.context = context;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initData();
    }

    public void initData() {
        DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
        try {
            // Cleared first, so if the query below throws, the adapter shows no rows instead of
            // stale ones.
            if (entities != null) {
                entities.clear();
            }

            Selector selector = Selector.from(QuickMsgEntity.class);

            // Filters on the current app's id and isShown = 1, so hidden messages never reach the
            // grid.
            WhereBuilder whereBuilder = WhereBuilder.b("appId", "=", ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context)));
            whereBuilder.and("isShown", "=", 1);

            selector.where(whereBuilder);

            entities = dbUtils.findAll(selector);

            if (entities != null) {

                QuickMsgComparator comparator = new QuickMsgComparator();
                // Sorted newest first; see QuickMsgComparator.
                Collections.sort(entities, comparator);

                Iterator<QuickMsgEntity> itr = entities.iterator();

                while (itr.hasNext()) {
                    QuickMsgEntity entity = itr.next();
                    LogUtils.debugNoTag("entity is %s",entity.getContent());
                }
            }
        } catch (DbException e) {
            // On a database error the exception is only printed, and the cleared list stays in
            // place.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null != convertView && null != parent) {
            LogUtils.debugNoTag("position is %d" + "view is %s" + "parent is %s",position,convertView.toString(),parent.toString());
        }
        QuickMsgViewHolder holder;
        if (convertView == null) {
            holder = new QuickMsgViewHolder();

            convertView = inflater.inflate(R.layout.bd_im_quickmsg_gridview_item, null);
            holder.contentView = (TextView) convertView.findViewById(R.id.bd_im_chat_quickmsg_item_content);

            convertView.setTag(holder);
        } else {
            holder = (QuickMsgViewHolder) convertView.getTag();
        }


        // Read without a null check, so this relies on getCount() being above zero, which holds
        // only when the list is non-null.
        QuickMsgEntity entity = entities.get(position);

        holder.contentView.setText(entity.content);

        return convertView;
    }

    /**
     * 根据entity中的modifyTime来进行(降序)排序
     */
    final class QuickMsgComparator implements Comparator {
        /**
         * Orders by modifyTime descending: for times 100 and 200, compare returns 1, so 200 sorts
         * first; equal times return 0, and because Collections.sort is stable they keep their
         * query order.
         */
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            QuickMsgEntity entity1 = (QuickMsgEntity) object1;
            QuickMsgEntity entity2 = (QuickMsgEntity) object2;

            // 对entity1 , entity2的值进行比较
            long modifyTime1 = entity1.getModifyTime();
            long modifyTime2 = entity2.getModifyTime();

            LogUtils.debugNoTag("mEntity1ModifyTime is %d , mEntity2ModifyTime is %d", modifyTime1, modifyTime2);

            // Explicit comparisons avoid subtracting two longs into an int, which could overflow
            // or truncate.
            if (modifyTime1 < modifyTime2) return 1;

           if (modifyTime1 > modifyTime2) return -1;

            return 0;
        }


        // 根据modifyTime进行排序 ， 降序排序
        private int compareModifyTime(QuickMsgEntity entity1 , QuickMsgEntity entity2) {
            long modifyTime1 = entity1.getModifyTime();
            long modifyTime2 = entity2.getModifyTime();

            LogUtils.debugNoTag("mEntity1ModifyTime is %d , mEntity2ModifyTime is %d",modifyTime1,modifyTime2);

            if(modifyTime1 < modifyTime2 )
                return 1;
            else if(modifyTime1 > modifyTime2)
                return -1;
            else
                return 0;
        }
    }

    /**
     * Holds the cell's text view so it is looked up once per inflated cell.
     */
    final class QuickMsgViewHolder {
        TextView contentView;
    }

    final class PositionHolder{
        private PositionHolder(int index){
            this.index = index;
        }
        int index;
    }
}
