/*
 * Shows a list of product groups (tags) for one app and lets the user tick the ones to keep.
 * Building the view reads the app id and previously chosen group ids from the launching intent,
 * then sets up a vertical list whose row clicks come back to onClick. After the activity is
 * created, a "tag.list.get" request goes through the data manager; loadListener fills the adapter,
 * pre-ticks rows whose tagId is among the passed ids, and shows the empty view when no rows exist.
 * Every selection change republishes whether the toolbar finish action is enabled. A global
 * notifyCategoryFinish event then either returns the chosen ids as a result or just goes back;
 * selectedEntities and selectionChanged are the state shared by clicks, loading and that event.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.clouda.mobile.bundle.commodity.adapter.CommodityGroupRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.commodity.param.TagListGetParam;
import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse.TagListGetEntity;
import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse.TagListGetGroup;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品分组字段选择界面
 */
public class CommodityGroupSelectFragment extends FrwFragment implements
		View.OnClickListener{
	/* 加载请求的标识 */
	private static final int titleResId = R.string.commodity_field_group;

	/**
	 * Checked only in onClick, before a click that would add a row; rows pre-ticked from groupIds
	 * are not counted against it, so the list can start above this many.
	 */
	private static final int MAX_SELECTED_COUNT = 10;
	/** 应用id */
	private String appId;

	/** 选择分组的id */
	private long[] groupIds;
	/** RecyclerView */
	@ViewInject(R.id.generalRecycler)
	private RecyclerView recyclerView;
	/**
	 * Assigned in buildSelfContent; onCreate dereferences it, so it relies on buildSelfContent
	 * having run first.
	 */
	private Context context;
	/** 列表适配器 */
	private CommodityGroupRecyclerAdapter adapter;
	/** 已选标签列表 */
	private List<TagListGetEntity> selectedEntities = new ArrayList<TagListGetEntity>();
	/** RecycleView */
	@ViewInject(R.id.recycleContainer)
	private View recycleContainer;
	/** 没有内容 */
	@ViewInject(R.id.commodity_tag_no_msg)
	private View emptyView;
	/** xml布局文件和业务逻辑初始化 */
	@SuppressLint("InflateParams")
	@Override
	public void buildSelfContent() {
		context = getContext();
		mFragmentView = LayoutInflater.from(context).inflate(
				R.layout.fragment_commodity_group_select, null);
		// Fills the @ViewInject fields from the inflated view, so it must precede
		// initRecyclerView, which skips all list setup when recyclerView is still null.
		ViewUtils.inject(this, mFragmentView);
		// Must run before onActivityCreated, which only requests data when appId is non-empty.
		loadIntentArgs();
		initRecyclerView();
	}

	/**
	 * 初始化RecyclerView
	 */
	private void initRecyclerView() {
		if (recyclerView != null) {
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(manager);
			LineItemDecoration itemDecoration = new LineItemDecoration(context,
					1);
			itemDecoration.setAlignId(R.id.itemText);
			recyclerView.addItemDecoration(itemDecoration);
			// Starts with no data; handleGroupList later supplies the rows through replaceData.
			adapter = new CommodityGroupRecyclerAdapter(context, null);
			// Row clicks reach onClick, which expects the row view to carry its TagListGetEntity
			// as its tag.
			adapter.setOnClickListener(this);
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * 处理传进来的数据
	 */
	private void loadIntentArgs() {
		if (getFrwContext() != null && getFrwContext().getIntent() != null) {
			FrwIntent intent = getFrwContext().getIntent();
			if (intent != null) {
				// appId comes from the framework intent wrapper and groupIds from the underlying
				// Intent; either can stay null, which means no request (empty appId) or nothing
				// pre-ticked.
				appId = intent.getString("extra_appid");
				if (intent.getIntentSrc() != null) {
					groupIds = intent.getIntentSrc().getLongArrayExtra(
							"extra_groupid");
				}
			}
		}
	}

	/**
	 * 设置实体选择状态
	 */
	private void setEntitySelected(TagListGetEntity tag, boolean select) {
		if (tag != null && selectedEntities != null) {
			tag.isSelected = select;
			// Set on every call, even when the tag's state does not really change.
			selectionChanged = true;
			// The contains checks keep the list free of duplicates from this path and make removal
			// of an absent tag a no-op.
			if (select && !selectedEntities.contains(tag)) {
				selectedEntities.add(tag);
			} else if (!select && selectedEntities.contains(tag)) {
				selectedEntities.remove(tag);
			}
			publishFinishState();
		}
	}

	/**
	 * 发布工具栏完成状态
	 */
	private void publishFinishState() {
		// The finish action is enabled only while at least one tag is selected.
		CommodityHelper
				.publishToolbarFinishAction(
						getFrwContext(),
						selectedEntities != null && selectedEntities.size() > 0);
	}

	/** 是否被改变了 */
	private boolean selectionChanged = false;
	/**
	 * Action事件订阅者
	 */
	private final Subscribe<OnGlobalAction> actionSubscriber = new Subscribe<OnGlobalAction>() {
		@Override
		public void onPublish(OnGlobalAction msg) {
			OnGlobalAction pubAction = (OnGlobalAction) msg;
			handleGlobalAction(pubAction);
		}

		/**
		 * 事件处理
		 * 
		 * @param action
		 *            Action事件
		 */
		private void handleGlobalAction(OnGlobalAction action) {

			if (action.params == null) {
				return; // 无效事件
			}

			// The params tag string is mapped to a CrmParamType; a null result means an event this
			// fragment ignores.
			CrmParamType actionType = FrwUtils.convertStringToEnum(
					CrmParamType.class, action.params.getTag());

			if (actionType == null) {
				return;
			}

			switch (actionType) {
			case notifyCategoryFinish:
				long[] finishIds = null;
				// Ids are copied in selection order, e.g. tags 5 then 9 ticked give {5, 9}.
				if (selectedEntities != null && selectedEntities.size() > 0) {
					finishIds = new long[selectedEntities.size()];
					for (int i = 0; i < selectedEntities.size(); i++) {
						finishIds[i] = selectedEntities.get(i).tagId;
					}
				}
				// If nothing was clicked or every tag was unticked, finishIds is null or unused
				// and the screen simply goes back with no result.
				if (selectionChanged && finishIds != null) {
					Intent intent = new Intent();
					// Same key loadIntentArgs reads, so the caller can pass these ids back in to
					// reopen with the same selection.
					intent.putExtra("extra_groupid", finishIds);
					finishByResult(10087, intent);
				} else {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 数据加载监听
	 */
	private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

		@Override
		public void onLoadDataError(int id, DataManager.DataError dataError) {
			// The empty view replaces the list only when no rows are already shown, so a failed
			// reload keeps earlier data visible.
			if (adapter == null || adapter.getItemCount() == 0) {
				if (recycleContainer != null) {
					recycleContainer.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			ZhiDaHelper.hideWaitingDialog();
		}

		@Override
		public void onLoadDataComplete(int id, List<?> loadDatas) {
			// Only the first response object and its first group are used.
			if (loadDatas != null && loadDatas.size() > 0) {
				TagListGetResponse tagListGetResponse = (TagListGetResponse) loadDatas
						.get(0);
				if (tagListGetResponse != null && tagListGetResponse.data != null
						&& tagListGetResponse.data.length > 0) {
					handleGroupList(tagListGetResponse.data[0]);
				}
			}
			if (adapter == null || adapter.getItemCount() == 0) {
				if (recycleContainer != null) {
					recycleContainer.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			ZhiDaHelper.hideWaitingDialog();
		}

		private void handleGroupList(TagListGetGroup tagListGet) {
			LogUtils.d1(":");
			if (adapter != null && tagListGet != null) {
				List<TagListGetEntity> dataList = new ArrayList<TagListGetEntity>();
				if (tagListGet.list != null && tagListGet.list.length > 0) {
					dataList.addAll(Arrays.asList(tagListGet.list));

					// Every entity whose tagId matches a passed id is pre-ticked and added to
					// selectedEntities, comparing each id against each entity.
					if (groupIds != null && groupIds.length > 0) {
						for (int i = 0; i < groupIds.length; i++) {
							for (int j = 0; j < tagListGet.list.length; j++) {
								TagListGetEntity entity = tagListGet.list[j];
								if (entity.tagId == groupIds[i]) {
									entity.isSelected = true;
									selectedEntities.add(entity);
								}
							}
						}
					}

				}
				// The adapter gets its own list copy; the pre-ticked entities are the same objects
				// held in selectedEntities.
				adapter.replaceData(dataList);
				adapter.notifyDataSetChanged();
				// Enables the finish action when pre-ticked tags exist.
				publishFinishState();
			}
		}

		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unsubscribe in onDestroy; the subscriber handles finish events while the
		// fragment exists.
		actionSubscriber.subsribe(context.getApplicationContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!TextUtils.isEmpty(appId) && context != null
				&& getFrwContext() != null
				&& getFrwContext().getDataManager() != null) {
			DataManager dataManager = getFrwContext().getDataManager();
			DataParam param = buildTagListParam();
			if (param != null) {
				dataManager.loadData(titleResId, param,
						2);
				// Hidden again by either loadListener callback.
				ZhiDaHelper.showWaitingDialog(context,
						context.getString(R.string.loading_more), false);
			}
		}
	}
	/**
	 * 重新加载标签列表
	 */
	private void reloadTagList() {
		// Same request as onActivityCreated; the appId check is left to buildTagListParam, which
		// returns null for an empty appId.
		if (context != null
				&& getFrwContext() != null
				&& getFrwContext().getDataManager() != null) {
			DataManager dataManager = getFrwContext().getDataManager();
			DataParam param = buildTagListParam();
			if (param != null) {
				dataManager.loadData(titleResId, param,
						2);
				ZhiDaHelper.showWaitingDialog(context,
						context.getString(R.string.loading_more), false);
			}
		}
	}
	/**
	 * 构建获取产品分组列表参数
	 */
	private DataParam buildTagListParam() {
		DataParam param = null;
		if (!TextUtils.isEmpty(appId)) {
			JSONObject params = CommodityHelper.toJsonObject(TagListGetParam
					.toData("1"));
			// The reply is parsed as TagListGetResponse and delivered to loadListener.
			param = CommodityHelper.buildPostGeneralParam(
					getContext(),
					loadListener,
					appId,
					params,
					"tag.list.get",
					TagListGetResponse.class);
		}
		return param;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		actionSubscriber.unsubscribe();
	}

	/**
	 * RecycleView的item的点击事件回调
	 * 
	 * @param v
	 *            Item的View视图
	 */
	@Override
	public void onClick(View v) {
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox);
		Object tag = v.getTag();
		if (checkBox != null && tag instanceof TagListGetEntity) {
			boolean isChecked = checkBox.isChecked();
			// isChecked is the state before this click, so an unchecked box means the click would
			// add; with ten already selected it is refused with a toast instead.
			if (!isChecked && selectedEntities.size() >= MAX_SELECTED_COUNT) {
				ToastUtils.showToast(context,
						R.string.commodity_group_exceed_maximum);
			} else {
				// The box is toggled directly so the row updates without rebinding the adapter.
				checkBox.setChecked(!isChecked);
				setEntitySelected((TagListGetEntity) tag, !isChecked);
			}
		}
	}
}
