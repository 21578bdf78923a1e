/*
 * Binds a list of chat sessions to rows of the bd_im_chat_record_item layout, showing avatar,
 * name, last-message time and text, an unread badge and a star flag for each contact. Per-contact
 * details come from getCustomerEntity, which keeps a map keyed by app id and contact id, falls
 * back to a database lookup, and caches a blank entity when nothing is found. getView sets the
 * shared currentHolder field first, and every show, load and bind helper writes into that holder,
 * so they must only run inside getView after it is set. The flag and remark setters change the
 * cached entity and then call notifyDataSetChanged to redraw. Row and avatar clicks go to the
 * ChatSessionChangeListener given to the constructor.
 */
package com.baidu.android.imbclient.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imbclient.utils.ColorGeneratorUtils;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.mdui.text.TextDrawable;
import com.baidu.clouda.mobile.utils.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatSessionAdapter extends BaseAdapter {
    /**
     * Backing list held by reference, so changes made by the caller show after
     * notifyDataSetChanged; a null list gives zero rows.
     */
    private ArrayList<ChatSession> sessions;

    private Context context;

    private LayoutInflater inflater;

	/**
	 * First half of every cache key and the app id passed to the database lookup; it stays null
	 * until setAppId is called, which gives keys such as "null.42".
	 */
	private String appId = null;

    /**
     * Contact details keyed by concatKey(appId, imId); entries are only ever added here, so a
     * later setAppId leaves earlier entries under their old keys.
     */
    private Map<String, SimpleCustomerEntity> customerCache = new HashMap<String, SimpleCustomerEntity>();

    private int displayMode = 0;

    public ChatSessionAdapter(Context context, ArrayList<ChatSession> sessions,
            ChatSessionChangeListener listener, int displayMode) {
        this.context = context;
        this.sessions = sessions;
        this.displayMode = displayMode;
        this.inflater = LayoutInflater.from(context);
        this.changeListener = listener;
        colorGenerator = ColorGeneratorUtils.MATERIAL;
    }

    @Override
    public int getCount() {
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions == null ? null : sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow a session when the list is
        // reordered.
        return position;
    }

    //单元显示的view为空时，造一个view，把其中的view都缓存下来
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.bd_im_chat_record_item, parent, false);
            // currentHolder is shared state: every helper called below writes into this holder, so
            // it must be assigned before any of them runs.
            currentHolder = new ChatSessionViewHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            // The tag is a ChatSessionViewHolder because only the branch above sets it.
            currentHolder = (ChatSessionViewHolder) convertView.getTag();
        }

        // Applied on every bind, so recycled rows get the full-size left column as well as new
        // ones.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        currentHolder.leftView.setLayoutParams(params);

        final ChatSession session = (ChatSession) sessions.get(position);

        // 头像点击
        bindImageClick(position, session);
        // 点击/长按事件
        bindItemClick(position, session);

        // 载入用户头像
        loadAvatar(session);

        // The remark name takes precedence over the session name; see showName.
        showName(session);
        
        // 显示最后一条消息时间
        showTime(session);
        
        // 显示最后一条消息
        currentHolder.lastMsgView.setText(session.getLastMsg() != null ? session.getLastMsg() : "");

        // 显示未读消息个数
        long unreadCount = session.getNewMsgSum();
        currentHolder.setUnreadCount(unreadCount);
        
        // 设置星标显示
        currentHolder.setStarVisible(getStarFlag(session.getContacter()));

        return convertView;
    }

    /**
     * Builds the cache key, e.g. appId "a1" and imId "42" give "a1.42".
     */
    private static String concatKey(String appId, String imId) {
        return appId + "." + imId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The numeric id is turned into its decimal text, so 42 and "42" share one cache entry.
     */
    public SimpleCustomerEntity getCustomerEntity(long imId) {
        return getCustomerEntity(String.valueOf(imId));
    }

    /**
     * Never returns null. Whatever is found, including a blank entity with only appId and imId
     * set, is cached, so a contact missing from the database is looked up there only once per
     * adapter.
     */
    public SimpleCustomerEntity getCustomerEntity(String imId) {
        // 先找本地会话缓存
        SimpleCustomerEntity entity = customerCache.get(concatKey(getAppId(), imId));
        if (entity == null) {
            // 直接从数据库取
            entity = CustomerHelper.getCustomerEntityById(context, getAppId(), imId, null);
            if (entity == null) {
                // 没有记录时创建空实体
                entity = new SimpleCustomerEntity();
                entity.appId = getAppId();
                entity.imId = imId;
            }

            // 加入缓存
            customerCache.put(concatKey(getAppId(), imId), entity);
        }

        return entity;
    }
    
    /**
     * The entity always exists, but its remark name may be null or empty for contacts without one.
     */
    public String getRemarkName(long imId) {
		SimpleCustomerEntity mCustomerEntity = getCustomerEntity(imId);
		if (mCustomerEntity != null) {
			return mCustomerEntity.getRemarkName();
		}
		return "";
	}
    
    /**
     * Writes onto the cached entity that showName and loadAvatar read, then redraws the list so
     * the new name and portrait appear.
     */
    public void updateRemarkName(String appId, String imId, String uid, String remarkName, String portrait) {
		SimpleCustomerEntity mCustomerEntity = getCustomerEntity(imId);
		if (mCustomerEntity != null) {
			mCustomerEntity.uid = uid;
			mCustomerEntity.setRemarkName(remarkName);
			mCustomerEntity.setPortrait(portrait);
			notifyDataSetChanged();
		} 
    }
	
	/**
	 * Called by getView for each row after loadAvatar and showName have already cached the entity,
	 * so it reads from the map.
	 */
	public boolean getStarFlag(long imId) {
		SimpleCustomerEntity mSimpleCustomerEntity = getCustomerEntity(imId);
		if (mSimpleCustomerEntity != null) {
			return mSimpleCustomerEntity.getStarFlag();
		}
		return false;
	}
	
	/**
	 * Updates the flag on the cached entity and redraws, so setStarVisible reflects it on the next
	 * bind.
	 */
	public void setStarFlag(String appId, String imId, String uid, boolean flag) {
		SimpleCustomerEntity mCustomerEntity = getCustomerEntity(imId);
		if (mCustomerEntity != null) {
			mCustomerEntity.uid = uid;
			mCustomerEntity.setStarFlag(flag);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the chat flag and its label on the cached entity and redraws the list.
	 */
	public void setChatFlag(String appId, String imId, String uid, boolean flag, String label) {
		SimpleCustomerEntity mCustomerEntity = getCustomerEntity(imId);
		if (mCustomerEntity != null) {
			mCustomerEntity.uid = uid;
			mCustomerEntity.setChatFlag(flag, label);
			notifyDataSetChanged();
		}
	}

    /**
     * Holder of the row being bound by the current getView call; only meaningful during that call.
     */
    private ChatSessionViewHolder currentHolder;

    /**
     * May be null; then clicks are ignored and long clicks report that they were not handled.
     */
    ChatSessionChangeListener changeListener;

    /**
     * Caches the child views of one row so findViewById runs only when a row is inflated.
     */
    static final class ChatSessionViewHolder {
        private View itemView; // item根view
        private View leftView; // 左侧栏
        private ImageView avatarView; // 头像View
        private TextView topNewMsgView; // 顶部未读消息数View
        private View tipNewMsgLayout;//未读消息提示layout
        private TextView nameView;//姓名
        private TextView timeView;// 最后一条消息的时间
        private TextView lastMsgView; // 最后一条消息的内容
        private View starView; // 重要客户的五角星视图

        /**
         * Each child is looked up once; only starView is null-checked before use, so the layout
         * must contain the other ids.
         */
        ChatSessionViewHolder(View convertView) {
            itemView = convertView.findViewById(R.id.itemView);
            leftView = convertView.findViewById(R.id.bd_im_leftview);
            avatarView = (ImageView) convertView.findViewById(R.id.bd_im_user_avatar_iv);
            topNewMsgView = (TextView) convertView.findViewById(R.id.bd_im_top_newmsg_txt);
            tipNewMsgLayout = convertView.findViewById(R.id.bd_im_tip_newmsg_layout);
            nameView = (TextView) convertView.findViewById(R.id.bd_im_record_item_name);
            timeView = (TextView) convertView.findViewById(R.id.bd_im_record_item_time);
            lastMsgView = (TextView) convertView.findViewById(R.id.bd_im_record_item_lastmsg);
            starView = convertView.findViewById(R.id.bd_im_record_item_star);
        }

        /**
         * 设置未读数
         * @param unreadCount
         */
        public void setUnreadCount(long unreadCount) {
            if(unreadCount > 0) {
                // 显示出消息提示
                tipNewMsgLayout.setVisibility(View.VISIBLE);
                // 构造出newMsgNum
                String newMsgNum = String.valueOf(unreadCount);
                // Counts of 100 or more are capped, e.g. 42 shows "42", 99 shows "99", 150 shows
                // "99+".
                if (unreadCount >= 100) {
                    newMsgNum = "99+";
                }
                topNewMsgView.setText(newMsgNum);
            } else {
                // Zero or negative counts hide the whole badge, so a recycled row does not keep
                // the previous row's count.
                tipNewMsgLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 设置星标重要人士标记
         * @param visible
         */
        public void setStarVisible(boolean visible) {
            if (starView != null) {
            	starView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Set to ColorGeneratorUtils.MATERIAL in the constructor; it picks the background colour from
     * the initial letter in showLetterAvatar.
     */
    private ColorGeneratorUtils colorGenerator;

    /**
     * 装载头像
     * @param session
     */
    private void loadAvatar(ChatSession session) {
        String url = session.getIconUrl();
        String imageUrl = null;

        SimpleCustomerEntity entity = null;

        entity = getCustomerEntity(session.getContacter());
        if (null == entity) {
            // 如果没有任何数据，则显示session中的头像地址
            imageUrl = url;
        } else {
            // A non-empty portrait on the contact entity wins over the session icon URL; a null or
            // empty portrait falls back to the session icon.
            imageUrl = TextUtils.isEmpty(entity.getPortrait()) ? url
                    : entity.getPortrait();
        }

        // The image is loaded into the holder's avatar view, which is reassigned on every bind
        // because rows are recycled.
        ImageHelper.getImageLoader().displayImage(imageUrl, currentHolder.avatarView, ImageHelper.getImageOptions4User());
    }

    /**
     * 装载字母头像（暂时不用）
     * @param session 会话信息
     */

    private void showLetterAvatar(ChatSession session) {
        // Takes the first character of the session name, e.g. "Lin" gives "L", or an empty string
        // when the name is empty; the same text is the input to the colour lookup.
        String name = "";
        if (!TextUtils.isEmpty(session.getName())) {
            name = session.getName().substring(0, 1);
        }


        TextDrawable drawable = TextDrawable.builder().buildRound(name, colorGenerator.getColor(name));
        currentHolder.avatarView.setImageDrawable(drawable);
    }

    /**
     * 显示时间
     * @param session
     */
    private void showTime(ChatSession session) {
        // 计算时间
        if (session.getLastMsgTime() > 0) {
            String time = ChatUtils.getTime(context, session.getLastMsgTime());
            currentHolder.timeView.setText(time);
            currentHolder.timeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space, so the row layout does not shift for
            // sessions without a time.
            currentHolder.timeView.setVisibility(View.INVISIBLE);
        }

    }
    
    /**
     * 显示姓名
     * 优先使用备注名，如果没有备注名，则使用显示名
     * @param session
     */
    private void showName(ChatSession session) {
        // The entity is always present here, so the fallback to the session name runs when its
        // remark name is null or empty.
        SimpleCustomerEntity entity = getCustomerEntity(session.getContacter());
        if(entity != null ) {
            if(!TextUtils.isEmpty(entity.getRemarkName())) {
                currentHolder.nameView.setText(entity.getRemarkName());
            } else {
                showDisplayName(session);
            }
        } else {
            showDisplayName(session);
        }
    }

    /**
     * 显示名称
     * @param session
     */
    private void showDisplayName(ChatSession session) {
        // 将空的姓名显示为空白
        if(TextUtils.isEmpty(session.getName())) {
            // Set explicitly so a recycled row does not keep the previous contact's name.
            currentHolder.nameView.setText("");
        } else {
            currentHolder.nameView.setText(session.getName());
        }
    }

    private void bindImageClick(final int position, final ChatSession session) {
        // A new listener is attached on every bind so the captured session and position match the
        // row's current content.
        currentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onImageItemClick(session, position);
                }
            }
        });
    }

    /**
     * 相应列表项的长按和单击事件
     * @param position
     * @param session
     */
    private void bindItemClick(final int position, final ChatSession session) {
        currentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onItemClick(session, position);
                }
            }
        });

        // Returning the listener's result lets it decide whether the long press is consumed; with
        // no listener, false is returned and the press is not consumed.
        currentHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (changeListener != null) {
                    return changeListener.onLongItemClick(session, position);
                }

                return false;
            }
        });
    }

    /**
     * 装载会话权重
     */
    private void loadWeight(final int position) {
        sessions.get(position).getWeight();
    }

    /**
     * Implemented by the host of the list; each callback receives the session and the row position
     * captured when the row was bound.
     */
    public interface ChatSessionChangeListener {
        public void onItemClick(ChatSession session, int position);

        public boolean onLongItemClick(ChatSession session, int position);

        /**
         * 单击头像
         */
        public void onImageItemClick(ChatSession session, int position);

    }

}
