/*
 * Shows three report cards for visits, coupons and orders, and reloads all three for a date range
 * picked in a card selector. loadReport sends one request per report through the framework
 * DataManager, keyed by the report's string resource id. dataListener receives each reply and
 * hands the entity, or an error placeholder, to convertEntity. convertEntity sums the response
 * rows on a background AsyncTask and then, on the UI thread, routes the summary to the card whose
 * id matches. A network event subscriber toggles the offline banner and reloads every report on
 * reconnect.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.report.card.CardPreview;
import com.baidu.clouda.mobile.bundle.report.entity.ReportEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSelecter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.DataErrorEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerCouponList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerOrderList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportHomePageFragment extends FrwFragment implements View.OnClickListener {
	
	/**
	 * Set in buildSelfContent; onCreate, the data listener and every loader dereference it, so
	 * buildSelfContent must run before them.
	 */
	Context                        context;
	
	@ViewInject(R.id.netError)
	private View                  netErrorView;
	
	@ViewInject(R.id.cardSelecter)
	private CardSelecter          cardSelecter;
	
	@ViewInject(R.id.cardVisit)
	CardPreview visitCard;
	
	@ViewInject(R.id.cardCoupon)
	CardPreview couponCard;
	
	@ViewInject(R.id.cardOrder)
	CardPreview orderCard;
	
	/**
	 * Last successful response for each report, stored by onLoadDataComplete before conversion.
	 */
	private ZhiDaEntity visitEntity, orderEntity, couponEntity;
	
	/**
	 * Two-way lookup between each ReportHelper.ALL_IDS resource id and its localized title, filled
	 * by buildTitleMaps.
	 */
	private SparseArray<String> titles;
	private HashMap<String, Integer> titleToId;
	
	/**
	 * Currently selected date range, as a string resource id; passed to every report request, to
	 * the selector as its initial item and to the detail page.
	 */
	private int                    dateId = R.string.wheel_item_yesterday;
	
	/**
	 * Inflates the layout, injects the annotated views and then configures them; injection must
	 * come first, because the banner, selector and cards are null until ViewUtils.inject fills
	 * them.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void buildSelfContent() {
		context = getContext();
		mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_analyse_home_page,
				null);
		ViewUtils.inject(this, mFragmentView);
		// The argument is the connection state, so the offline banner is hidden when connected and
		// shown otherwise.
		setErrorVisible(CrmApplication.isNetworkConnected());
		buildTitleMaps(context);
		setupSelecter();
		bindCardClicks();
	}
	
	/**
	 * Subscribes to network events and starts the first load of all three reports, using context
	 * that buildSelfContent assigned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unsubscribe in onDestroy, so the subscriber does not keep receiving
		// events after the fragment is gone.
		networkSubscriber.subsribe(context.getApplicationContext());
		loadAllReports();
	}
	
	/**
	 * Issues three independent requests with the current dateId; each reply arrives separately at
	 * dataListener and updates only its own card.
	 */
	private void loadAllReports() {
		loadReport(R.string.card_report_visit, dateId);
		loadReport(R.string.card_report_coupon, dateId);
		loadReport(R.string.card_report_order, dateId);
	}
	
	/**
	 * When two ids resolve to the same title, titleToId keeps the id that comes later in ALL_IDS,
	 * while titles still holds both.
	 */
	private void buildTitleMaps(Context context) {
		titles = new SparseArray<String>();
		titleToId = new HashMap<String, Integer>();
		for (int i = 0; i < ReportHelper.ALL_IDS.length; i++) {
			String title = context.getString(ReportHelper.ALL_IDS[i]);
			titles.put(ReportHelper.ALL_IDS[i], title);
			titleToId.put(title, ReportHelper.ALL_IDS[i]);
		}
	}
	
	/**
	 * Builds one selector entry for each of the four date ranges and preselects the one in dateId;
	 * clicks on the entries come back to onClick on this fragment.
	 */
	private void setupSelecter() {
		int[] dateIds = new int[] { R.string.wheel_item_yesterday,
				R.string.wheel_item_last_seven_day,
				R.string.wheel_item_last_fourteen_day,
				R.string.wheel_item_last_thirty_day };
		List<CardEntity> list = new ArrayList<CardEntity>();
		for (int i = 0; i < dateIds.length; i++) {
			list.add(new CardEntity(dateIds[i]));
		}
		if (cardSelecter != null) {
			cardSelecter.setInitialId(dateId);
			cardSelecter.setOnClickListener(this);
			cardSelecter.updateList(list);
		}
	}
	
	private void bindCardClicks() {
		if (visitCard != null) {
			visitCard.setOnClickListener(this);
		}
		if (couponCard != null) {
			couponCard.setOnClickListener(this);
		}
		if (orderCard != null) {
			orderCard.setOnClickListener(this);
		}
	}
	
	/**
	 * Callbacks for every report request; the action argument is the resource id that loadReport
	 * passed to loadData, which is how each reply finds its card.
	 */
	private DataManager.OnLoadDataListener dataListener = new DataManager.OnLoadDataListener() {
		@Override
		public final void onLoadDataError(int action, DataManager.DataError error) {
			LogUtils.d2("debug_api","id= " + action + " ,error info= " + error.getErrorInfo());
			showError(action, false);
			ZhiDaHelper.hideWaitingDialog();
		}
		
		@Override
		public final void onLoadDataComplete(int action, List<?> list) {
			try {
				// A valid reply holds exactly one entity; null, empty or multi-element lists are
				// all shown as a plain error on the card.
				if (list == null || list.size() != 1) {
					showError(action, false);
				} else {
					ZhiDaEntity value = (ZhiDaEntity) list.get(0);
					if (value == null || ZhiDaProtocol.isErrorResponse(value)) {
						// error code 70132 means the selected date range is invalid
						boolean invalidDate = value != null
								&& 70132 == CommonUtils
										.parseInt(value.errorCode, 0);
						ZhiDaHelper.checkUserValid(context,
								value);
						showError(action, invalidDate);
					} else {
						// Any action other than the three report ids falls to default and is
						// dropped without updating a card.
						switch (action) {
							case R.string.card_report_visit:
								visitEntity = value;
								convertEntity(visitEntity);
								break;
							case R.string.card_report_order:
								orderEntity = value;
								convertEntity(orderEntity);
								break;
							case R.string.card_report_coupon:
								couponEntity = value;
								convertEntity(couponEntity);
								break;
							default:
								break;
						}
					}
				}
				// Reached for both successes and error responses: any reply proves connectivity,
				// so the offline banner is hidden and the waiting dialog closed.
				setErrorVisible(true);
				ZhiDaHelper.hideWaitingDialog();
			} catch (Exception e) {
				LogUtils.e1("e=" + e);
			}
		}
		
		// Wraps the report id in a ListEmptyEntity and sends it through convertEntity; the
		// detailed invalid-date message is set only when showDetail is true and context exists,
		// otherwise mMsg keeps its default.
		private void showError(int id, boolean showDetail) {
			ListEmptyEntity errorEntity = new ListEmptyEntity();
			errorEntity.setId(id);
			if (context != null && showDetail) {
				errorEntity.mMsg = context
						.getString(R.string.report_invalid_date_time);
			}
			switch (id) {
				case R.string.card_report_visit:
					convertEntity(errorEntity);
					break;
				case R.string.card_report_order:
					convertEntity(errorEntity);
					break;
				case R.string.card_report_coupon:
					convertEntity(errorEntity);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Chooses the ReportHelper parameter builder by report id; an unknown id leaves param null, so
	 * nothing is requested.
	 */
	private void loadReport(int id, int dateId) {
		DataParam param = null;
		switch (id) {
			case R.string.card_report_visit:
				param = ReportHelper.buildVisitParam(context, dateId,
						dataListener);
				break;
			case R.string.card_report_order:
				param = ReportHelper.buildOrderParam(context, dateId,
						dataListener);
				break;
			case R.string.card_report_coupon:
				param = ReportHelper.buildCouponParam(context, dateId,
						dataListener);
				break;
			default:
				break;
		}
		// With no param, framework context or data manager the method returns silently, without a
		// request or a waiting dialog.
		if (param != null && getFrwContext() != null
				&& getFrwContext().getDataManager() != null) {
			getFrwContext().getDataManager().loadData(id, param, 2);
			// Shown once per request; each completion or error callback hides it again.
			ZhiDaHelper.showWaitingDialog(context,
					context.getString(R.string.loading_more));
		}
	}
	
	/**
	 * Moves summing and formatting off the UI thread; each call runs its own AsyncTask, so replies
	 * for different reports convert independently.
	 */
	private void convertEntity(ZhiDaEntity entity) {
		new AsyncTask<ZhiDaEntity,Integer,List<DataEntity>>() {
			@Override
			protected List<DataEntity> doInBackground(
					ZhiDaEntity... params) {
				List<DataEntity> value = null;
				try {
					if (params != null && params.length > 0
							&& params[0] != null) {
						// The builder is picked by the entity's runtime type, not by report id;
						// ListEmptyEntity becomes a one-element error list.
						if (params[0] instanceof ZhiDaReportList) {
							value = buildVisitList((ZhiDaReportList) (params[0]));
						} else if (params[0] instanceof ZhiDaHummerOrderList) {
							value = buildOrderList((ZhiDaHummerOrderList) (params[0]));
						} else if (params[0] instanceof ZhiDaHummerCouponList) {
							value = buildCouponList((ZhiDaHummerCouponList) (params[0]));
						} else if (params[0] instanceof ListEmptyEntity) {
							value = buildErrorList((ListEmptyEntity) (params[0]));
						}
					}
				} catch (Exception e) {
					LogUtils.e1("e=" + e);
				}
				// Null when no branch matched or a builder threw; showList then leaves every card
				// unchanged.
				return value;
			}
			
			@Override
			protected void onPostExecute(List<DataEntity> value) {
				showList(value);
			}
			
			// Routes the list to a card by the id of its first element only; the builders
			// therefore set the report id on the first entry and leave the rest at their defaults.
			private void showList(List<DataEntity> value) {
				LogUtils.v1("value=" + value + ","
						+ (value != null ? value.size() : 0));
				if (value != null && value.size() > 0) {
					DataEntity entity = value.get(0);
					if (entity instanceof ReportEntity
							|| entity instanceof DataErrorEntity) {
						switch (entity.getId()) {
							case R.string.card_report_visit:
								if (visitCard != null) {
									// An error entity replaces the card with a single message
									// through updateData, while a report list refills its rows
									// through updateList.
									if (entity instanceof DataErrorEntity) {
										visitCard.updateData(entity);
									} else {
										visitCard.updateList(value);
									}
								}
								break;
							case R.string.card_report_order:
								if (orderCard != null) {
									if (entity instanceof DataErrorEntity) {
										orderCard.updateData(entity);
									} else {
										orderCard.updateList(value);
									}
								}
								break;
							case R.string.card_report_coupon:
								if (couponCard != null) {
									if (entity instanceof DataErrorEntity) {
										couponCard.updateData(entity);
									} else {
										couponCard.updateList(value);
									}
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}.execute(entity);
	}
	
	/**
	 * Copies the report id and message into a one-element DataErrorEntity list, so showList can
	 * match the card and take the error path.
	 */
	private static List<DataEntity> buildErrorList(ListEmptyEntity entity) {
		List<DataEntity> value = new ArrayList<DataEntity>();
		DataErrorEntity errorEntity = new DataErrorEntity();
		errorEntity.setId(entity.id);
		errorEntity.mMsg = entity.mMsg;
		value.add(errorEntity);
		return value;
	}
	
	/**
	 * Always returns three rows, page views, unique visitors and added customers; without data
	 * each row is "0". Only the first row gets the visit report id.
	 */
	private static List<DataEntity> buildVisitList(ZhiDaReportList entity) {
		List<DataEntity> value = new ArrayList<DataEntity>();
		ZhiDaReportList.ZhiDaReportEntity sumEntity = sumVisitList(entity);
		if (sumEntity != null) {
			DataEntity order1 = ReportEntity.newEntity(
					R.string.wheel_item_pv,
					sumEntity.getValue(ZhiDaReportList.ReportType.TYPE_PV));
			order1.setId(R.string.card_report_visit);
			value.add(order1);
			value.add(ReportEntity
					.newEntity(
							R.string.wheel_item_uv,
							sumEntity
									.getValue(ZhiDaReportList.ReportType.TYPE_UV)));
			value.add(ReportEntity
					.newEntity(
							R.string.wheel_item_add_customer,
							sumEntity
									.getValue(ZhiDaReportList.ReportType.TYPE_ADD_CUSTOMER)));
		} else {
			DataEntity order1 = ReportEntity.newEntity(R.string.wheel_item_pv,
					"0");
			order1.setId(R.string.card_report_visit);
			value.add(order1);
			value.add(ReportEntity.newEntity(R.string.wheel_item_uv, "0"));
			value.add(ReportEntity.newEntity(R.string.wheel_item_add_customer,
					"0"));
		}
		return value;
	}
	
	/**
	 * Sums each ReportType column over all rows as integers, using 0 as the parseInt fallback for
	 * values that fail to parse; e.g. page views "3" and "5" give "8". Returns null for a null or
	 * empty list.
	 */
	private static ZhiDaReportList.ZhiDaReportEntity sumVisitList(ZhiDaReportList entity) {
		ZhiDaReportList.ZhiDaReportEntity sum = null;
		if (entity != null && entity.list != null && entity.list.length > 0) {
			sum = new ZhiDaReportList.ZhiDaReportEntity();
			int obj = 0;
			for (int i = 0; i < ZhiDaReportList.ReportType.values().length; i++) {
				ZhiDaReportList.ReportType id = ZhiDaReportList.ReportType
						.values()[i];
				obj = 0;
				for (int j = 0; j < entity.list.length; j++) {
					obj += CommonUtils.parseInt(
							entity.list[j].getValue(id), 0);
				}
				sum.setValue(id, String.valueOf(obj));
			}
		}
		return sum;
	}
	
	/**
	 * Not static, unlike the other builders, because the money amount is formatted with units
	 * looked up through the fragment's context.
	 */
	private List<DataEntity> buildOrderList(ZhiDaHummerOrderList entity) {
		List<DataEntity> value = new ArrayList<DataEntity>();
		ZhiDaHummerOrderList.ZhiDaHummerOrderEntity sumEntity = sumOrderList(entity);
		if (sumEntity != null) {
			DataEntity order1 = ReportEntity
					.newEntity(
							R.string.wheel_item_order_num,
							sumEntity
									.getValue(ZhiDaHummerOrderList.HummerOrderType.TYPE_TOTAL_NUM));
			order1.setId(R.string.card_report_order);
			value.add(order1);
			value.add(ReportEntity
					.newEntity(
							R.string.wheel_item_order_amount,
							CommonUtils
									.formatMoneyEx(
											sumEntity
													.getValue(ZhiDaHummerOrderList.HummerOrderType.TYPE_TOTAL_AMOUNT),
											WidgetUtils.getMoneyUnits(context))));
			value.add(ReportEntity
					.newEntity(
							R.string.wheel_item_order_conversion,
							sumEntity
									.getValue(ZhiDaHummerOrderList.HummerOrderType.TYPE_CONVERSION)));
		} else {
			DataEntity order1 = ReportEntity
					.newEntity(R.string.wheel_item_order_num, "0");
			order1.setId(R.string.card_report_order);
			value.add(order1);
			value.add(ReportEntity.newEntity(R.string.wheel_item_order_amount,
					"0.00"));
			value.add(ReportEntity.newEntity(
					R.string.wheel_item_order_conversion, "0.00%"));
		}
		return value;
	}
	
	/**
	 * Sums each HummerOrderType column as doubles across rows and stores it as a string;
	 * conversion is not summed but derived from the stored totals.
	 */
	private static ZhiDaHummerOrderList.ZhiDaHummerOrderEntity sumOrderList(ZhiDaHummerOrderList entity) {
		ZhiDaHummerOrderList.ZhiDaHummerOrderEntity sum = null;
		if (entity != null && entity.list != null && entity.list.length > 0) {
			sum = new ZhiDaHummerOrderList.ZhiDaHummerOrderEntity();
			double obj = 0;
			for (int i = 0; i < ZhiDaHummerOrderList.HummerOrderType
					.values().length; i++) {
				ZhiDaHummerOrderList.HummerOrderType id = ZhiDaHummerOrderList.HummerOrderType
						.values()[i];
				obj = 0;
				for (int j = 0; j < entity.list.length; j++) {
					obj += CommonUtils.parseDouble(
							entity.list[j].getValue(id), 0);
				}
				// Reads the TYPE_UV and TYPE_TOTAL_NUM sums already stored in sum, so both types
				// must be declared before TYPE_CONVERSION in the enum; until they are set,
				// parseLong falls back to 0.
				if (id == ZhiDaHummerOrderList.HummerOrderType.TYPE_CONVERSION) {
					// conversion is total orders relative to the summed UV
					long uv = CommonUtils.parseLong(
							sum.getValue(ZhiDaHummerOrderList.HummerOrderType.TYPE_UV), 0);
					sum.setValue(
							id,
							CommonUtils
									.formatProportionL(
											CommonUtils
													.parseLong(
															sum.getValue(ZhiDaHummerOrderList.HummerOrderType.TYPE_TOTAL_NUM),
															0), uv));
				} else {
					sum.setValue(id, CommonUtils.formatDoubleL(obj));
				}
			}
		}
		return sum;
	}
	
	private static List<DataEntity> buildCouponList(ZhiDaHummerCouponList entity) {
		List<DataEntity> value = new ArrayList<DataEntity>();
		ZhiDaHummerCouponList.ZhiDaHummerCouponEntity sumEntity = sumCouponList(entity);
		if (sumEntity != null) {
			DataEntity order1 = ReportEntity
					.newEntity(
							R.string.wheel_item_coupon_pv,
							sumEntity
									.getValue(ZhiDaHummerCouponList.HummerCouponType.TYPE_PV));
			order1.setId(R.string.card_report_coupon);
			value.add(order1);
			value.add(ReportEntity
					.newEntity(
							R.string.wheel_item_coupon_recv_num,
							sumEntity
									.getValue(ZhiDaHummerCouponList.HummerCouponType.TYPE_RECV_NUM)));
			value.add(ReportEntity
					.newEntity(
							R.string.wheel_item_coupon_used_num,
							sumEntity
									.getValue(ZhiDaHummerCouponList.HummerCouponType.TYPE_USED_NUM)));
		} else {
			DataEntity order1 = ReportEntity
					.newEntity(R.string.wheel_item_coupon_pv, "0");
			order1.setId(R.string.card_report_coupon);
			value.add(order1);
			value.add(ReportEntity.newEntity(
					R.string.wheel_item_coupon_recv_num, "0"));
			value.add(ReportEntity.newEntity(
					R.string.wheel_item_coupon_used_num, "0"));
		}
		return value;
	}
	
	/**
	 * Sums each HummerCouponType column across rows as doubles; the two rate columns are formatted
	 * with formatDoubleD and all counts with formatDoubleL. Returns null for a null or empty list.
	 */
	private static ZhiDaHummerCouponList.ZhiDaHummerCouponEntity sumCouponList(ZhiDaHummerCouponList entity) {
		ZhiDaHummerCouponList.ZhiDaHummerCouponEntity sum = null;
		if (entity != null && entity.list != null && entity.list.length > 0) {
			sum = new ZhiDaHummerCouponList.ZhiDaHummerCouponEntity();
			double obj = 0;
			for (int i = 0; i < ZhiDaHummerCouponList.HummerCouponType
					.values().length; i++) {
				ZhiDaHummerCouponList.HummerCouponType id = ZhiDaHummerCouponList.HummerCouponType
						.values()[i];
				obj = 0;
				for (int j = 0; j < entity.list.length; j++) {
					obj += CommonUtils.parseDouble(
							entity.list[j].getValue(id), 0);
				}
				if (id == ZhiDaHummerCouponList.HummerCouponType.TYPE_RECV_RATE
						|| id == ZhiDaHummerCouponList.HummerCouponType.TYPE_USED_RATE) {
					sum.setValue(id, CommonUtils.formatDoubleD(obj));
				} else {
					sum.setValue(id, CommonUtils.formatDoubleL(obj));
				}
			}
		}
		return sum;
	}
	
	/**
	 * Kept as a final field so the same instance that onCreate subscribes is the one onDestroy
	 * unsubscribes.
	 */
	private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
		@Override
		public void onPublish(TplEventHub.OnNetworkAction msg) {
			onNetworkChanged(msg);
		}
		
		private void onNetworkChanged(TplEventHub.OnNetworkAction action) {
			setErrorVisible(action.isNetworkConnected);
			// A reconnect triggers a full reload for the current dateId; a disconnect only shows
			// the banner.
			if (action.isNetworkConnected) {
				loadAllReports();
			}
		}
	};
	
	/**
	 * Stores the new range before reloading, because loadAllReports reads dateId.
	 */
	private void setDate(int id) {
		this.dateId = id;
		loadAllReports();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		networkSubscriber.unsubscribe();
	}
	
	/**
	 * Handles both the reload button, which opens the system settings screen instead of retrying,
	 * and the selector and card views; a view without a CardEntity tag is ignored.
	 */
	@OnClick(R.id.errorReload)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.errorReload:
				ActivityUtils.gotoSettingUi(context);
				break;
			default:
				Object tag = v.getTag();
				if (tag != null && tag instanceof CardEntity) {
					// The clicked view's id is passed as the date type, so selector entries must
					// carry their date resource id as view id for setDate to receive a valid
					// range.
					int id = v.getId();
					onCardSelected(id, (CardEntity)tag);
				}
				break;
		}
	}
	
	/**
	 * Opens the detail page for a detail card, otherwise switches the date range.
	 */
	private void onCardSelected(int dateType, CardEntity item) {
		if (item != null) {
			// A card whose subtitle is the detail label opens the detail page for its main title;
			// any other tagged view is treated as a date choice.
			switch (item.subTitleId) {
				case R.string.card_report_detail:
					openDetail(item.mainTitleId);
					break;
				default:
					setDate(dateType);
					break;
			}
		}
	}
	
	/**
	 * The detail page receives the report type and the current date range as int extras under the
	 * keys extra_type and extra_date.
	 */
	private void openDetail(int viewId) {
		Intent intent = new FrwIntent.Builder(context, null)
		.setInt("extra_type", viewId)
		.setInt("extra_date", dateId).build();
		ActivityUtils.startSlidrContactActivity(context,
				ActivityUtils.FrwBusType.raw_slidr_plugin_report_analyse, null, intent);
	}
	
	/**
	 * The parameter means "connected": true hides the banner, false shows it; does nothing before
	 * the view is injected.
	 */
	private void setErrorVisible(boolean isNetworkConnected) {
		if (netErrorView != null) {
			netErrorView.setVisibility(isNetworkConnected ? View.GONE
					: View.VISIBLE);
		}
	}
}
