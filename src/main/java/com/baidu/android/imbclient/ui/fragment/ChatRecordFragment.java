/*
 * Shows the IM chat sessions of the signed-in account as a swipeable list. The sessions are kept
 * in chatSessions, which the list's ChatSessionAdapter draws from. Sessions are added, moved and
 * removed through RecordHandler messages. ReorderSessionsTask reloads the whole list from
 * ChatMsgManager on resume, after IM authorization and after a successful app-id switch. Incoming
 * messages and SDK session updates each post an UPDATE_SESSION message, which moves one session to
 * its sorted place. Global actions from the event hub trigger re-login, notification-setting
 * pushes, cache clears and per-customer flag updates on the adapter, and listeners registered here
 * are removed again in onPause or onDestroy.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.android.imbclient.adapters.ChatSessionAdapter;
import com.baidu.android.imbclient.adapters.dailog.MarkReadAdapter;
import com.baidu.android.imbclient.entity.ChatUserInstance;
import com.baidu.android.imbclient.mgr.ChatRecordHelper;
import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.android.imbclient.mgr.LappManger;
import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imbclient.ui.widget.dialog.MaterialDialog;
import com.baidu.android.imbclient.ui.widget.listview.IMSwipeListView;
import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ISwitchZhidaListener;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.android.imsdk.chatmessage.IChatSessionChangeListener;
import com.baidu.android.imsdk.chatmessage.IMessageReceiveListener;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.android.imsdk.chatuser.ChatUserManager;
import com.baidu.android.imsdk.chatuser.IGetUserListener;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnNetworkAction;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.sapi2.SapiAccountManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChatRecordFragment extends FrwFragment implements
				View.OnClickListener {
		/**
		 * Taken from getContext() in buildSelfContent; nearly every callback below reads it, so
		 * none of them may run before onCreate.
		 */
		Context context;
		/**
		 * Shared with mChatSessionAdapter, which draws from this same list, so every change must
		 * be followed by notifyDataSetChanged. insertSessionSorted keeps it ordered by weight and
		 * then last message time, highest first, while REQ_SESSION_ADD appends at the end.
		 */
		ArrayList<ChatSession> chatSessions;
		
		
		protected ChatSessionAdapter mChatSessionAdapter;
		
		
		protected ChatUser mUser;
		protected long mContacterId;
		protected int mCategory;
		/**
		 * Mirrors mUser as set by setUser, including when it is set to null.
		 */
		private Object contacterObject;
		
		/**
		 * Read in onActivityCreated and 0 until then; collectRecords compares each message's
		 * sender to it to decide which side of the conversation is the peer.
		 */
		private long myUk;
		/**
		 * Created during field initialization, so it is bound to the looper of the thread that
		 * constructs the fragment; all list changes and ReorderSessionsTask run there.
		 */
		RecordHandler handler = new RecordHandler();
		private static final int FIRST_FLAG = 0;
		private static final int SECOND_FLAG = 1;
		private static final int THIRD_FLAG = 0;
		private static final int FOURTH_FLAG = 1;
		/**
		 * Groups one batch of received messages by (category, peer id), holding the message count
		 * and the message with the highest id. It is replaced on every successful
		 * onReceiveMessage.
		 */
		private HashMap<Pair<Integer, Long>, KeyValueHolder<Integer,
		ChatMsg>> pendingRecords;
		
		/**
		 * Used only to schedule the delayed reset of sItemClickLocked after a tap.
		 */
		private Handler mainHandler = new Handler();
		
		/**
		 * These four views are filled by ViewUtils.inject in buildSelfContent and stay null until
		 * then.
		 */
		@ViewInject(R.id.bd_im_chat_record_listview) IMSwipeListView recordListView;
		@ViewInject(R.id.emptyView) View emptyView;
		@ViewInject(R.id.nonetworkLayout) private View noNetworkLayout;
		@ViewInject(R.id.progressLayout) View progressLayout;
		
		// Message codes handled by RecordHandler
		static final class HandleMsg {
			static final int ADD_SESSION = 0;
			static final int UPDATE_SESSION = 1;
			static final int CLEAR_ALL_SESSIONS = 3;
			static final int SHOWTOAST = 6;
			static final int REQ_SESSION_ADD = 7;
			/**
			 * requestRemoveSession sends this code as the literal 8, so the two values must stay
			 * equal.
			 */
			static final int REQ_SESSION_DELETE = 8;
		}
		
		public ChatUser getUser() {
			return mUser;
		}

		/**
		 * A null user sets contacterObject to null but leaves mContacterId at its previous value.
		 */
		public void setUser(ChatUser mUser) {
			this.mUser = mUser;
			contacterObject = mUser;
			if (null != mUser) {
				mContacterId = mUser.getUserId();
			}
		}

		public long getContacter() {
			return mContacterId;
		}

		public int getCategory() {
			return mCategory;
		}

		public void setCategory(int mCategory) {
			this.mCategory = mCategory;
		}
		
		public Object getContacterObject() {
			return contacterObject;
		}

		@Override
		protected void buildSelfContent() {
			context = getContext();
			mFragmentView = LayoutInflater.from(context).inflate(R.layout.bd_im_chat_record_fragment_layout, null);
			ViewUtils.inject(this, mFragmentView);
			chatSessions = new ArrayList<ChatSession>();
			globalActionSubscriber.subsribe(context.getApplicationContext());
			networkSubscriber.subsribe(context.getApplicationContext());
			setNetworkState(CrmApplication.isNetworkConnected());
			SparseBooleanArray tempArray = ZhiDaHelper.getNotifySettingMap(context);
			ChatRecordHelper.updateIMSetting(context, tempArray);
			
		}
		 

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			buildSelfContent();
			// 149dp is the width of the row area revealed by swiping. The adapter receives the
			// same pixel value so that its layout matches.
			recordListView.setRightViewWidth(ChatUtils.dip2px(context, 149f));
			mChatSessionAdapter = new ChatSessionAdapter(context, chatSessions,chatSessionAdapterListener,recordListView.getRightViewWidth());
			recordListView.setAdapter(mChatSessionAdapter);
			initIm();
			ChatMsgManager.registerMessageReceiveListener(context,messageReceiveListener);
			ChatMsgManager.registerChatSessionListener(context,
			chatSessionChangeListener);

		}
		
		/**
		 * Logs into the IM service for the current ZhiDa entity and does nothing if there is no
		 * entity or app_id. app_id is parsed with Long.parseLong, so it must be a decimal long. In
		 * onCreate the adapter already exists when applyAppId is called here, so the adapter
		 * receives the id.
		 */
		private void initIm() {
			SimpleZhiDaEntity zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
			if (zhiDaEntity != null && zhiDaEntity.app_id != null) {
				long appId = Long.parseLong(zhiDaEntity.app_id);
	    		CrmApplication app = (CrmApplication)getActivity().getApplication();
	    		if (app != null) {
	    			app.registerIMListener();
	    		}
				String accessToken = LoginManager.getInstance().getBduss();
				LappManger.getInstance().loginLapp(appId, accessToken);
				LogUtils.d1("initIMServer appId=" + appId);
				applyAppId(zhiDaEntity.app_id);
			}
		}
		
		/**
		 * Creates a new adapter over the same chatSessions list, so the list contents are kept but
		 * any state held by the old adapter is dropped.
		 */
		private void rebuildAdapter() {
			recordListView.setRightViewWidth(ChatUtils.dip2px(context, 149f));
			mChatSessionAdapter = new ChatSessionAdapter(context, chatSessions,chatSessionAdapterListener,recordListView.getRightViewWidth());
			recordListView.setAdapter(mChatSessionAdapter);
		}
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			myUk = AccountManager.getUK(context);
		}

		@Override
		public void onResume() {
			super.onResume();
			LogUtils.d1("onResume");
			// An empty IM token means the IM login has not completed, so the login from onCreate
			// is repeated.
			if (TextUtils.isEmpty(AccountManager.getToken(context))) {
				LogUtils.d1("IM's Token is null");
				initIm();
			}
			
			// The whole list is reloaded on each resume so that changes made while the fragment
			// was paused appear.
			reorderSessions();
			// Paired with the removal in onPause, so authorization results are only handled while
			// the fragment is resumed.
			LappManger.getInstance().addIMAuthorizationListener(imAuthorizationListener);
			ZhiDaHelper.publishSimpleGlobalAction(context, CrmParamType.notifyIMMsgAdd);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Closes any row left swiped open, so it does not stay open when the user returns.
			recordListView.hideOpenedItem();
			LappManger.getInstance().removeIMAuthorizationListener(imAuthorizationListener);
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Listeners are removed right after this, so SDK callbacks cannot post more session
			// messages to the cleared list.
			if (null != chatSessions) {
				chatSessions.clear();
			}
			LappManger.getInstance().removeIMAuthorizationListener(imAuthorizationListener);
			ChatMsgManager.unregisterMessageReceiveListener(context,
			messageReceiveListener);
			ChatMsgManager.unregisterChatSessionListener(context,
			chatSessionChangeListener);
			globalActionSubscriber.unsubscribe();
			networkSubscriber.unsubscribe();
		}
		
		/**
		 * Posts the task rather than running it, so the reload runs on the handler's thread after
		 * messages already queued there.
		 */
		private void reorderSessions() {
			LogUtils.d1("reOrder=" + true);
			handler.post(new ReorderSessionsTask(this));
		}
		
		/**
		 * Linear scan that returns the first session matching both category and contacter, or -1
		 * when none matches.
		 */
		private int findSessionIndex(int category, long contacterId) {
			int index = -1;
			for (int i = 0; i < chatSessions.size(); i++) {
				if (chatSessions.get(i).getCategory() == category
								&& chatSessions.get(i).getContacter() == contacterId) {
					index = i;
					break;
				}
			}

			return index;
		}
		
		/**
		 * Inserts before the first entry that ranks lower, which means a smaller weight, or the
		 * same weight with an older lastMsgTime; with no such entry the index ends at size() and
		 * the record is appended. Example: for weights [5, 3 at t300, 3 at t100], a weight-3
		 * record at t200 passes indices 0 and 1 and lands at index 2. Ties in both weight and time
		 * go after the existing entries.
		 */
		private void insertSessionSorted(ChatSession record) {
			int index = 0;
				for(int i=0; i< chatSessions.size(); i++){
					if ((chatSessions.get(i).getWeight() < record.getWeight())
					|| ((chatSessions.get(i).getWeight() == record.getWeight()) && (chatSessions.get(i).getLastMsgTime() < record.getLastMsgTime()))){
						index = i;
						break;
					}else {
						index++;
					}
				}
			chatSessions.add(index, record);
		}
		
		/**
		 * Closes a swiped-open row when the fragment is hidden, the same as onPause does.
		 */
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			if (hidden) {
				recordListView.hideOpenedItem();
			}
		}
		
		private String getStringRes(int res) {
			return context.getResources().getString(res);
		}
		/**
		 * The local removal is queued as a handler message before the SDK delete runs. The row
		 * therefore disappears when RecordHandler processes code 8, not at the moment this method
		 * returns. The session's messages are marked read first, and its system notification is
		 * cancelled last.
		 */
		private void deleteSession(ChatSession session) {
			if (session != null) {
				ChatMsgManager.setAllMsgRead(context, session.getCategory(), session.getContacter(), false);
				ZhiDaHelper.publishSimpleGlobalAction(context, CrmParamType.notifyIMMsgAdd);
				int category = session.getCategory();
				long contacter = session.getContacter();
				requestRemoveSession(category,contacter);
				ChatMsgManager.deleteChatSession(context, session);
				MsgNotifyManager.getInstance(context).cancelNotification(context, session.getContacter());
			}
		}
		/**
		 * The bundle keys must match the ones REQ_SESSION_DELETE checks; a message that lacks
		 * either key is ignored there.
		 */
		private  void requestRemoveSession(int category,long contacter) {
			Bundle bundle = new Bundle();
			bundle.putInt("category", category);
			bundle.putLong("contacter", contacter);
			Message message = handler.obtainMessage(8);
			message.setData(bundle);
			message.sendToTarget();
		}
		
		/**
		 * Does nothing before the adapter exists. Callers pass either the ZhiDa app_id or the id
		 * remembered in zhiDaAppId.
		 */
		private void applyAppId(String appId) {
			LogUtils.d1("appId=" + appId);
			if (mChatSessionAdapter != null) {
				mChatSessionAdapter.setAppId(appId);
			}
		}
		
		/**
		 * An empty list shows the empty view and hides the progress layout, but leaves the list
		 * view's visibility unchanged.
		 */
		private void updateEmptyView() {
			if (chatSessions != null && chatSessions.size() != 0) {
				recordListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}
		}
		
		private void setNetworkState(boolean isNetworkConnected) {
			if(noNetworkLayout != null) {
				if(isNetworkConnected) {
					noNetworkLayout.setVisibility(View.GONE);
				}else {
					noNetworkLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		private void setProgressState(boolean isLoading) {
			if (progressLayout != null) {
				progressLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
				recordListView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			}
		}
		
		/**
		 * In pendingRecords, key holds the number of messages in the batch for one peer and value
		 * holds the message with the highest id.
		 */
		final class KeyValueHolder<K, V> {
			public K key;
			public V value;
			
			public KeyValueHolder(K k, V v) {
				this.key = k;
				this.value = v;
			}
		}

		@SuppressLint("HandlerLeak")
		final class RecordHandler extends Handler {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case HandleMsg.ADD_SESSION:
					addSessionFromMessage(msg);
					break;
				case HandleMsg.UPDATE_SESSION:
					updateSessionFromMessage(msg);
					break;
				case HandleMsg.CLEAR_ALL_SESSIONS:
					// Clearing also shows the empty view. ReorderSessionsTask depends on this
					// message being handled before its ADD_SESSION messages.
					chatSessions.clear();
					mChatSessionAdapter.notifyDataSetChanged();
					updateEmptyView();
					break;
				case HandleMsg.SHOWTOAST:
					if (msg.obj != null) {
						final String hint = (String) msg.obj;
						Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
					}
					break;
				case HandleMsg.REQ_SESSION_ADD:
					// Appends without sorting. The scroll to the new last row is posted so that it
					// runs after the list view has taken in the new item count.
					ChatSession chatSession = (ChatSession) msg.obj;
					if (chatSession != null) {
						chatSessions.add(chatSession);
						mChatSessionAdapter.notifyDataSetChanged();
						final int lastPosition = chatSessions.size() - 1;
						recordListView.post(new Runnable() {
							public void run() {
								recordListView.setSelection(lastPosition);
							}
						});
					}
						break;
				case HandleMsg.REQ_SESSION_DELETE:
					Bundle bundle = msg.getData();
					// Both keys are required; if either is missing the message changes nothing,
					// not even the empty view.
					if (bundle != null && bundle.containsKey("contacter") && bundle.containsKey("category")) {
						long contacter = bundle.getLong("contacter");
						int category = bundle.getInt("category");
						int sessionIndex = findSessionIndex(category, contacter);
						if (-1 != sessionIndex) {
							chatSessions.remove(sessionIndex);
						}
						mChatSessionAdapter.notifyDataSetChanged();
						updateEmptyView();
					}
					break;
				default:
					break;
				}
			}
			
			private void removeSessionFromMessage(Message msg) {
				Bundle bundle = msg.getData();
				if (bundle != null && bundle.containsKey("contacter") && bundle.containsKey("category")) {
					long contacter = bundle.getLong("contacter");
					int category = bundle.getInt("category");
					int sessionIndex = findSessionIndex(category, contacter);
					if (-1 != sessionIndex) {
						chatSessions.remove(sessionIndex);
					}
					mChatSessionAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
			}
			
			/**
			 * Removing the old entry before the sorted insert moves the session to its new rank
			 * instead of duplicating it. A session not yet in the list is simply inserted.
			 */
			private void updateSessionFromMessage(Message msg) {
				ChatSession record = (ChatSession) msg.obj;
				if (record != null) {
					int sessionIndex = findSessionIndex(record.getCategory(), record.getContacter());
					if (-1 != sessionIndex) {
						chatSessions.remove(sessionIndex);
					}
					insertSessionSorted(record);
					mChatSessionAdapter.notifyDataSetChanged();
					updateEmptyView();
					record.getNewMsgSum();
				}
			}
			
			/**
			 * Does not look for an existing entry. ReorderSessionsTask avoids duplicates by
			 * sending CLEAR_ALL_SESSIONS before its adds.
			 */
			private void addSessionFromMessage(Message msg) {
				ChatSession record = (ChatSession) msg.obj;
				if (record != null) {
					insertSessionSorted(record);
					mChatSessionAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
			}
			
			/**
			 * Posted so that the selection is applied after pending layout.
			 */
			private void scrollToTop() {
				recordListView.post(new Runnable() {
					public void run() {
						recordListView.setSelection(0);
					}
				});
			}
		}
		
		/**
		 * On success the list is reloaded and both SDK listeners are registered again. The
		 * adapter's app id is then taken from ContactHelper.
		 */
		private LappManger.IMAuthorizationListener imAuthorizationListener = new LappManger.IMAuthorizationListener() {
			
			@Override
			public void onSuccess() {
				LogUtils.d1("IMAuthorizationListener.onSuccess============");
				reorderSessions(); 
				ChatMsgManager.registerMessageReceiveListener(context , messageReceiveListener);
				ChatMsgManager.registerChatSessionListener(context, chatSessionChangeListener);
				if (mChatSessionAdapter != null) {
					mChatSessionAdapter.setAppId(
						String.valueOf( ContactHelper.getZhiDaAppid(context)));
				}
			}
			
			@Override
			public void onError(int errorCode) {
				LogUtils.d1("IMAuthorizationListener.onError============" + errorCode);
			}
		};
		
		private IMessageReceiveListener messageReceiveListener = new IMessageReceiveListener() {
			
			// Batches with a nonzero errorCode or a null list are ignored. Otherwise the batch is
			// grouped into a fresh pendingRecords and each group is refreshed.
			@Override
			public void onReceiveMessage(int errorCode, int fromType,
				ArrayList<ChatMsg> msgList) {
					LogUtils.d1("errorCode="+errorCode+",type="+fromType+",msgList="+(msgList != null ? msgList.size() : 0));
					if (errorCode == 0 && msgList != null) {
						pendingRecords = new HashMap<Pair<Integer, Long>, ChatRecordFragment.KeyValueHolder<Integer,ChatMsg>>();
						collectRecords(msgList);
						notifyPendingSessions();
					} 
			}
			
			// For each grouped peer, the scan leaves index equal to count when no session matches.
			// Example: with 3 sessions and no match, index is 3 and equals count. A peer already
			// in a non-empty list gets its session fetched and passed straight to
			// onChatSessionUpdate. Otherwise a session is only fetched if the user is stored
			// locally, and only after getUser reports ret 0.
			private void notifyPendingSessions() {
				final int count = chatSessions.size();
				for (Map.Entry<Pair<Integer, Long>, KeyValueHolder<Integer,ChatMsg>> entry : pendingRecords.entrySet()) {
					Pair<Integer, Long> key = entry.getKey();
					final int category = key.first;
					final long contacter = key.second;
					KeyValueHolder<Integer,ChatMsg> holder = entry.getValue();
					final int newMsgSum = holder.key;
					final ChatMsg msg = holder.value;
					int index = 0;
					for (ChatSession chatSession : chatSessions) {
						if (chatSession.getCategory() == category && chatSession.getContacter() == contacter) {
							break;
						}
						index++;
					}
					if (index != count && count != 0) {
						ChatSession record = ChatMsgManager.getChatSession(context, category, contacter);
						chatSessionChangeListener.onChatSessionUpdate(record);
					} else {
						if (ChatUserManager.isUserExist(context, contacter)) {
							ChatUserManager.getUser(context, contacter, new IGetUserListener() {
								
								@Override
								public void onGetUserResult(int ret, ChatUser user) {
									if (0 == ret) {
										ChatSession record = ChatMsgManager.getChatSession(context, category, contacter);
										chatSessionChangeListener.onChatSessionUpdate(record);
									}
								}
							});
						}
					}
				}
				
			
			}
			
			// Only category 0 messages are grouped; for any other category key stays null and the
			// message is skipped. Example: three messages from peer 42 with ids 10, 12 and 11 give
			// a holder with count 3 and the message with id 12.
			private void collectRecords(ArrayList<ChatMsg> msgList) {
				for (int index = 0; index < msgList.size(); index++) {
					Pair<Integer, Long> key = null;
					final ChatMsg msg = msgList.get(index);
					long contacter;
					switch (msg.getCategory()) {
					case 0:
						// For a message this account sent, the peer is the message's contacter;
						// for a received message, the peer is the sender.
						if (myUk == msg.getFromUser()) {
							contacter = msg.getContacter();
						} else {
							contacter = msg.getFromUser();
						}
						key = new Pair<Integer, Long>(msg.getCategory(), contacter);
						break;
					}
					if (key != null) {
						if (pendingRecords.containsKey(key)) {
							KeyValueHolder<Integer,ChatMsg> holder = pendingRecords.get(key);
							holder.key = holder.key + 1;
							ChatMsg chatMsg = holder.value;
							if (chatMsg.getMsgId() < msgList.get(index).getMsgId()) {
								holder.value = msgList.get(index);
								pendingRecords.put(key, holder);
							}
						} else {
							KeyValueHolder<Integer,ChatMsg> holder = new KeyValueHolder<Integer,ChatMsg>(1,msgList.get(index));
							pendingRecords.put(key, holder);
						}
					}
				}
			}
		};
		
		/**
		 * Deleting a record needs no work here. An update refreshes the unread-count subscribers,
		 * and it cancels the peer's notification once no unread messages remain. The session is
		 * then handed to RecordHandler, so the list is changed on the handler's thread.
		 */
		private IChatSessionChangeListener chatSessionChangeListener = new IChatSessionChangeListener() {

			
			@Override
			public void onChatRecordDelete(int category, long contacter) {
			}

			@Override
			public void onChatSessionUpdate(ChatSession chatSession) {
				if (null != chatSession) {
					LogUtils.d1("chatRecord=" + chatSession);
					ZhiDaHelper.publishSimpleGlobalAction(context, CrmParamType.notifyIMMsgAdd);
					if(chatSession.getNewMsgSum() == 0)
					MsgNotifyManager.getInstance(context).cancelNotification(context, chatSession.getContacter());
					Message msg = handler.obtainMessage(HandleMsg.UPDATE_SESSION);
					msg.obj = chatSession;
					msg.sendToTarget();
				}
}
			
		};
		private ChatSessionAdapter.ChatSessionChangeListener chatSessionAdapterListener = new ChatSessionAdapter.ChatSessionChangeListener() {
			private MaterialDialog dailog;
			private ChatSession currentRecord = null;
			private int currentRecordIndex = -1;
			
			// sItemClickLocked ignores taps that follow an accepted tap, so one tap cannot open
			// the chat twice. The position check guards against a list that shrank after the row
			// was drawn.
			public void onItemClick(ChatSession session, int position) {
				if (!sItemClickLocked) {
					sItemClickLocked = true;
					recordListView.hideOpenedItem();
					LogUtils.d1("@@@record is %s,position is %s", session, position);
					if (position < chatSessions.size()) {
						// Unread state is cleared both on the local session object and in the SDK,
						// so the row's badge disappears at once when the adapter refreshes.
						chatSessions.get(position).setNewMsgSum(0);
						ChatMsgManager.setAllMsgRead(context, session.getCategory(), session.getContacter(),false);
						Intent intent = new Intent();
						MsgNotifyManager.getInstance(context).cancelNotification(context, session.getContacter());
						
						// The try only wraps the log call. The same synchronous user lookup is
						// repeated for the intent extra below.
						try {
							LogUtils.e1("record.getContacter is %s chatuser is %s, username is %s",
								session.getContacter(), ChatUserManager.getChatUserSync(context, session.getContacter()), session.getName());
						} catch (Exception e) {
							e.printStackTrace();
						}
						intent.putExtra("user", ChatUserManager.getChatUserSync(context, session.getContacter()));
						intent.putExtra("user_name", session.getName());
						SimpleCustomerEntity customerEntity = SimpleCustomerEntity.fromChatSession(
						mChatSessionAdapter.getCustomerEntity(session.getContacter()),
						mChatSessionAdapter.getAppId(), session);
						if(customerEntity != null) {
							intent.putExtra("extra_data", customerEntity);
						}
						ActivityUtils.startSlidrChatActivity(context,ActivityUtils.FrwBusType.raw_slidr_im_chat, null, intent);
						mChatSessionAdapter.notifyDataSetChanged();
					}
				}
				// Every tap, including an ignored one, schedules a reset one second later. The
				// earliest pending reset is the one that clears the lock.
				mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sItemClickLocked = false;
					}
				}, 1000);
			}

			@Override
			public boolean onLongItemClick(ChatSession session, int position) {
				dailog = new MaterialDialog(context);
				this.currentRecord = session;
				this.currentRecordIndex = position;
				final ChatSession currentRecord = this.currentRecord;
				MarkReadAdapter mAdapter = new MarkReadAdapter(context);
				mAdapter.replaceDataList(Arrays.asList(currentRecord.getNewMsgSum() != 0?context.getResources().getStringArray(R.array.bd_im_dialog_list_msg_mark_read):context.getResources().getStringArray(R.array.bd_im_dialog_list_msg_mark_unread)));
				ListView mListView = new ListView(context);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position,long row) {
						switch (	position) {
							case 0:
								// Row 0 marks the session read only when its text equals the
								// mark-read string. Any other text in row 0 deletes the session,
								// and so does row 1.
								if (currentRecord != null && view.getTag() != null) {
									MarkReadAdapter.ViewHolder holder = (MarkReadAdapter.ViewHolder) view.getTag();
									if (TextUtils.equals(getStringRes(R.string.bd_im_dialog_item_mark_read),
										holder.getTextContent())) {
										markSessionRead(currentRecord);
									} else {
										deleteSession(currentRecord);
										dailog.dismiss();
									}
								}
								break;
							case 1:
								if (currentRecordIndex != -1 && currentRecord != null) {
									deleteSession(currentRecord);
									dailog.dismiss();
								}
								break;
							default:
								break;
						}
					}
				});
				mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
				mListView.setDivider(context.getResources().getDrawable(R.color.bd_im_chat_record_dialog_list_divider_color));
				mListView.setDividerHeight((int) CommonUtils.spToPx(context, 1));
				mListView.setAdapter(mAdapter);
				dailog.setContentView(mListView).setCanceledOnTouchOutside(true).show();
				
				return false;
			}
			
			// Clears the unread count locally and in the SDK, publishes notifyIMMsgAdd, redraws
			// the rows and closes the dialog opened by onLongItemClick.
			private void markSessionRead(ChatSession record) {
				if (record.getNewMsgSum() != 0) {
					record.setNewMsgSum(0L);
				}
				ChatMsgManager.setAllMsgRead(context, record.getCategory(), record.getContacter(), false);
				ZhiDaHelper.publishSimpleGlobalAction(context, CrmParamType.notifyIMMsgAdd);
				mChatSessionAdapter.notifyDataSetChanged();
				dailog.dismiss();
			}
		
			// Opens the customer detail screen. It stops silently when the session, adapter or
			// context is missing, or when no customer entity can be built.
			public void onImageItemClick(ChatSession session, int position) {
				if (session == null || mChatSessionAdapter == null) {
					return;
				}
				SimpleCustomerEntity customerEntity = SimpleCustomerEntity.fromChatSession(
				mChatSessionAdapter.getCustomerEntity(session.getContacter()), 
					mChatSessionAdapter.getAppId(), session);
				if (context == null || customerEntity == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("extra_data", customerEntity);
				ActivityUtils.startSlidrActivity(context, ActivityUtils.FrwBusType.raw_slidr_customer_detail, null, intent);
			}
		};

		/**
		 * Static, so one lock is shared by all instances of this fragment.
		 */
		private static boolean sItemClickLocked = false;
		
		private final Subscribe<OnGlobalAction> globalActionSubscriber = new Subscribe<OnGlobalAction>() {
			@Override
			public void onPublish(OnGlobalAction msg) {
				OnGlobalAction action = (OnGlobalAction) msg;
				handleGlobalAction(action);
			}

			private void handleGlobalAction(OnGlobalAction action) {
				if (action.params != null) {
					// The action's tag string is converted to a CrmParamType; a tag with no
					// matching constant gives null and the action is ignored.
					final CrmParamType paramType = FrwUtils.convertStringToEnum(CrmParamType.class, action.params.getTag());
					if (paramType != null) {
						switch (paramType) {
							case notifyZhiDaData:
								LogUtils.d1("notifyZhiDaData ");
								SimpleZhiDaEntity zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
								if (zhiDaEntity != null) {
									LogUtils.d1("currentZhida app_id is   " + zhiDaEntity.app_id);
									if (SapiAccountManager.getInstance().isLogin()) {
										// Stored before the re-login call because
										// switchZhidaListener reads zhiDaAppId when the result
										// arrives.
										ChatRecordFragment.this.zhiDaAppId = zhiDaEntity.app_id;
										ChatRecordHelper.clearAndReLogin(
											context, 
												getActivity(), 
												zhiDaAppId, 
												switchZhidaListener);
									}
									
								}
								break;
							case notifyNotifySettingData:
								LogUtils.d1("notifyNotifySettingData");
								SparseBooleanArray tempArray = ZhiDaHelper.getNotifySettingMap(context);
								ChatRecordHelper.updateIMSetting(context, tempArray);
								break;
							case notifyClearChatRecord:
								LogUtils.d1("notifyClearChatRecord ");
								// This hides the sessions in the SDK without touching the local
								// list, whereas notifyClearCache below empties the local list
								// through the handler.
								ChatMsgManager.hideAllChatSession(context);
								break;
							case notifyClearCache:
								LogUtils.d1("notifyClearCache ");
								handler.obtainMessage(HandleMsg.CLEAR_ALL_SESSIONS).sendToTarget();
								break;
								//加星和取消加星
							case notifyStarChanged:
								FrwProp prop = action.params;
								if (prop != null) {
									String appId = prop.getString(CrmParamType.zhidaAppId);
									String imId = (String) prop.getString(CrmParamType.imId);
									String uid = prop.getString(CrmParamType.uid);
									boolean starFlag = prop.getBoolean(CrmParamType.starFlag, false);
									LogUtils.d1("appId="+appId+",imId="+imId+",uid="+uid+",starFlag="+starFlag);
									if (mChatSessionAdapter != null && !TextUtils.isEmpty(imId)) {
										mChatSessionAdapter.setStarFlag(appId, imId, uid, starFlag);
									}
								}
								break;
							case notifyChatCheckChanged:
								FrwProp chatCheckProp = action.params;
								if (chatCheckProp != null) {
									String appId = chatCheckProp.getString(CrmParamType.zhidaAppId);
									String imId = (String) chatCheckProp.getString(CrmParamType.imId);
									String uid = chatCheckProp.getString(CrmParamType.uid);
									boolean chatFlag = chatCheckProp.getBoolean(CrmParamType.chatFlag, false);
									String chatDate = chatCheckProp.getString(CrmParamType.chatDate);
									LogUtils.d1("appId="+appId+",imId="+imId+",uid="+uid+",chatFlag="+chatFlag+",chatDate="+chatDate);
									if (mChatSessionAdapter != null && !TextUtils.isEmpty(imId)) {
										mChatSessionAdapter.setChatFlag(appId, imId, uid, chatFlag, chatDate);
									}
								}
								break;
							case notifyChatRemarkName:
								FrwProp remarkNameProp = action.params;
								if (remarkNameProp != null) {
									String appId = remarkNameProp.getString(CrmParamType.zhidaAppId);
									String imId = (String) remarkNameProp.getString(CrmParamType.imId);
									String uid = remarkNameProp.getString(CrmParamType.uid);
									String remarkName = remarkNameProp.getString(CrmParamType.chatRemarkName);
									String portrait = remarkNameProp.getString(CrmParamType.portrait);
									LogUtils.d1("appId="+appId+",imId="+imId+",uid="+uid+",remarkName="+remarkName);
									if (mChatSessionAdapter != null && !TextUtils.isEmpty(imId)) {
										mChatSessionAdapter.updateRemarkName(appId, imId, uid, remarkName, portrait);
									}
								}
								break;
							case notifyChatAppIdChanged:
								FrwProp chatAppProp = action.params;
								if (chatAppProp != null) {
									long appId = chatAppProp.getLong(CrmParamType.appId, 0);
									int ret = chatAppProp.getInt(CrmParamType.errorCode, -1);
									// Only errorCode 0 replaces the progress layout with the list;
									// a missing errorCode defaults to -1 and changes nothing.
									if (0 == ret) {
										if (progressLayout != null) {
											progressLayout.setVisibility(View.GONE);
											recordListView.setVisibility(View.VISIBLE);
										}
									}
								}
								break;
							default:
									break;
						}
					}
				}
			}

			// Does the same as the notifyChatAppIdChanged case in handleGlobalAction.
			private void handleChatAppIdChanged(FrwProp prop) {
				if (prop != null) {
					long appId = prop.getLong(CrmParamType.appId, 0);
					int ret = prop.getInt(CrmParamType.errorCode, -1);
					if (0 == ret) {
						if (progressLayout != null) {
							progressLayout.setVisibility(View.GONE);
							recordListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			private void handleRemarkNameChanged(FrwProp prop) {
				if (prop != null) {
					String appId = prop.getString(CrmParamType.zhidaAppId);
					String imId = (String) prop.getString(CrmParamType.imId);
					String uid = prop.getString(CrmParamType.uid);
					String remarkName = prop.getString(CrmParamType.chatRemarkName);
					String portrait = prop.getString(CrmParamType.portrait);
					LogUtils.d1("appId="+appId+",imId="+imId+",uid="+uid+",remarkName="+remarkName);
					if (mChatSessionAdapter != null && !TextUtils.isEmpty(imId)) {
						mChatSessionAdapter.updateRemarkName(appId, imId, uid, remarkName, portrait);
					}
				}
			}
			private void handleStarChanged(FrwProp prop) {
				if (prop != null) {
					String appId = prop.getString(CrmParamType.zhidaAppId);
					String imId = (String) prop.getString(CrmParamType.imId);
					String uid = prop.getString(CrmParamType.uid);
					boolean starFlag = prop.getBoolean(CrmParamType.starFlag, false);
					LogUtils.d1("appId="+appId+",imId="+imId+",uid="+uid+",starFlag="+starFlag);
					if (mChatSessionAdapter != null && !TextUtils.isEmpty(imId)) {
						mChatSessionAdapter.setStarFlag(appId, imId, uid, starFlag);
					}
				}
			}
			
			private void handleChatCheckChanged(FrwProp prop) {
				if (prop != null) {
					String appId = prop.getString(CrmParamType.zhidaAppId);
					String imId = (String) prop.getString(CrmParamType.imId);
					String uid = prop.getString(CrmParamType.uid);
					boolean chatFlag = prop.getBoolean(CrmParamType.chatFlag, false);
					String chatDate = prop.getString(CrmParamType.chatDate);
					LogUtils.d1("appId="+appId+",imId="+imId+",uid="+uid+",chatFlag="+chatFlag+",chatDate="+chatDate);
					if (mChatSessionAdapter != null && !TextUtils.isEmpty(imId)) {
						mChatSessionAdapter.setChatFlag(appId, imId, uid, chatFlag, chatDate);
					}
				}
			}
			
			// The match test compares chatUserId with the current IM chat user from
			// ChatUserInstance, not with a field of the session. As a result, once the ids match,
			// the loop marks the first non-null session read and stops.
			private void markSessionReadByUserId(OnGlobalAction action) {
				String chatUserId = action.params.getString(CrmParamType.chatUserId);
				for (int i = 0; i < mChatSessionAdapter.getCount(); i ++) {
					ChatSession session = (ChatSession)mChatSessionAdapter.getItem(i);
					ChatUser chatUser = ChatUserInstance.getInstance().getIMChatUser();
					if (chatUser == null) {
						continue;
					}
					if (session == null) {
						continue;
					}
					if (TextUtils.equals(chatUserId, String.valueOf(chatUser.getUserId()))) {
						session.setNewMsgSum(0);
						ChatMsgManager.setAllMsgRead(context, session.getCategory(), session.getContacter(),false);
						
						break;
					}
				}
			}

			// Does the same as the notifyZhiDaData case. The parameter is only used to look up the
			// entity; clearAndReLogin receives the fragment's own context.
			private void reloginZhiDa(Context context) {
				SimpleZhiDaEntity zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
				if (zhiDaEntity != null) {
					LogUtils.d1("currentZhida app_id is   " + zhiDaEntity.app_id);
					if (SapiAccountManager.getInstance().isLogin()) {
						ChatRecordFragment.this.zhiDaAppId = zhiDaEntity.app_id;
						ChatRecordHelper.clearAndReLogin(
							ChatRecordFragment.this.context, 
								getActivity(), 
								zhiDaAppId, 
								switchZhidaListener);
					}
					
				}
			}
			

			
		};

		
		/**
		 * Set just before ChatRecordHelper.clearAndReLogin and read by switchZhidaListener when
		 * the switch result arrives.
		 */
		private String zhiDaAppId = null;
		private ISwitchZhidaListener switchZhidaListener = new ISwitchZhidaListener() {
			
			@Override
			public void onSwitchZhidaResult(int errorCode, String errorMsg) {
				LogUtils.d1("errorCode="+errorCode+",errorMsg="+errorMsg+",mZhiDaAppId="+zhiDaAppId);
				// Only a successful switch applies the stored app id to the adapter, reloads the
				// sessions and publishes notifyIMMsgAdd; failures are only logged.
				if (0 == errorCode) {
					applyAppId(zhiDaAppId);
					reorderSessions();
					ZhiDaHelper.publishSimpleGlobalAction(context, CrmParamType.notifyIMMsgAdd);
				}
			}
		};
		
		/**
		 * Shows or hides the no-network banner on each connectivity change published on the event
		 * hub.
		 */
		private final Subscribe<OnNetworkAction> networkSubscriber = new Subscribe<OnNetworkAction>() {
			@Override
			public void onPublish(OnNetworkAction msg) {
				OnNetworkAction action = (OnNetworkAction) msg;
				handleNetworkAction(action);
			}

			private void handleNetworkAction(OnNetworkAction action) {
				setNetworkState(action.isNetworkConnected);
			}
		};
		
		@OnClick({R.id.errorReload}) 
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.errorReload:
					ActivityUtils.gotoSettingUi(context);
					break;
				default:
					break;
			}
		}

}
