/*
 * Shows how a shop's customers are spread over order count, order amount, subscription state and
 * region, as a pie chart plus a detail table chosen through a row of selector cards. One request
 * through the framework's DataManager returns every distribution at once. The load listener caches
 * one DisResponseEntity per card, reshaping the amount and region data, and then renders the
 * selected card. Rendering runs bindPieData, which fills five parallel lists, then showDetailList,
 * which reads them. Switching cards only re-renders cached data; a new request is sent at creation
 * and whenever a network-connected event arrives.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.customer.card.CardDataDetail;
import com.baidu.clouda.mobile.bundle.customer.card.CardPieChart;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerDistributeEntity;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFilterEntity;
import com.baidu.clouda.mobile.bundle.customer.response.DistributeResponse;
import com.baidu.clouda.mobile.bundle.customer.response.DistributeResponse.DisListEntity;
import com.baidu.clouda.mobile.bundle.customer.response.DistributeResponse.DisResponseEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSelecter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.github.mikephil.charting.data.Entry;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 客户分布
 */
public class CustomerDistributeFragment extends FrwFragment implements View.OnClickListener {

  /**
   * Doubles as the data id of the distribution request: loadCardData passes it to loadData and the
   * listener's switch only handles this id.
   */
  private static final int TITLE_RES_ID = R.string.customer_manage_distribute_titile;

  // 取前三位
  private static final int TOP_ITEM_COUNT = 3;

  // 最多显示
  private static final int MAX_ITEM_COUNT = 4;

  // 订单数量
  private final static String TYPE_ORDER_NUM = "1";
  // 订单金额
  private final static String TYPE_ORDER_MONEY = "2";
  // 咨询情况
  private final static String TYPE_CONSULT = "3";
  // 订阅情况
  private final static String TYPE_SUBSCRIBE = "4";
  // 地域分布
  private final static String TYPE_LOCATION = "5";

  // 动画时长
  private static final int CHART_ANIMATION_DURATION = 1000;

  // 地域分布名称最大字数
  private static final int MAX_NAME_LENGTH = 5;

  /**
   * Assigned in buildSelfContent and read by onCreate to register the network subscriber, so it
   * must be set before onCreate runs.
   */
  private Context appContext;

  private FrwContext frwContext;

  // 智答AppID
  private String zhiDaAppId;

  /**
   * These views are bound by ViewUtils.inject in buildSelfContent; each use checks for null in
   * case no view was bound.
   */
  @ViewInject(R.id.netError)
  private View netErrorView;

  @ViewInject(R.id.cardSelecter)
  private CardSelecter cardSelecter;

  @ViewInject(R.id.cardPieChart)
  private CardPieChart cardPieChart;

  @ViewInject(R.id.cardDetail)
  private CardDataDetail cardDetail;


  // 显示数据
  private DisResponseEntity orderCountEntity, orderAmountEntity, followStatusEntity, regionEntity;
  /**
   * Parallel lists indexed alike: bindPieData clears and refills them from one cached entity, and
   * showDetailList reads entry i of each to build row i.
   */
  private List<String> codeList = new ArrayList<String>();
  private List<String> nameList = new ArrayList<String>();
  private List<String> valueList = new ArrayList<String>();
  private List<String> proportionList = new ArrayList<String>();
  private List<Entry> chartEntries = new ArrayList<Entry>();

  // 默认显示的是订单数量
  private int selectedCardId = R.string.distribute_card_selector_order_num;

  /**
   * Receives the result of the single distribution request; both callbacks end by hiding the
   * waiting dialog that loadCardData opened.
   */
  private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

    @Override
    public void onLoadDataComplete(int dataId, List<?> result) {
      // Only the first element of the result is read; an empty or null result leaves rawEntity
      // null and skips the error check.
      ZhiDaEntity rawEntity = null;
      if (result != null && result.size() > 0) {
        rawEntity = (ZhiDaEntity) result.get(0);
      }
      // On an error response the user's validity is checked, and both the table and the chart
      // switch to error text instead of data.
      if (rawEntity != null && ZhiDaProtocol.isErrorResponse(rawEntity)) {
        ZhiDaHelper.checkUserValid(appContext, rawEntity);
        showDetailError();
        ZhiDaHelper.hideWaitingDialog();
        return;
      }
      // Only the distribution request's id is handled; any other id just falls through to hiding
      // the dialog.
      switch (dataId) {
        case TITLE_RES_ID:
          if (rawEntity instanceof DistributeResponse) {
            DistributeResponse response = (DistributeResponse) rawEntity;
            applyDistributeResponse(response);

            // 成功以后显示内容
            showCardData(selectedCardId);
          }
          break;
      }
      ZhiDaHelper.hideWaitingDialog();
    }

    @Override
    public void onLoadDataError(int dataId, DataManager.DataError error) {
      // Transport failures are logged and shown with the same error text as a server error
      // response.
      LogUtils.d2("debug_api", "id= " + dataId + " ,error info= " + error.getErrorInfo());
      showDetailError();
      ZhiDaHelper.hideWaitingDialog();
    }

    // 刷新数据 R.string.customer_manage_distribute_titile
    private void applyDistributeResponse(DistributeResponse response) {
      // A response whose total is empty leaves every cached entity as it was, so the previous data
      // keeps showing.
      if (response == null || TextUtils.isEmpty(response.total)) {
        return;
      }

      // 订单数量
      orderCountEntity = response.orderCount;
      // 订阅情况
      followStatusEntity = response.followStatus;
      // 订单金额
      DisResponseEntity amountEntity = response.orderAmount;
      if (amountEntity != null && !TextUtils.isEmpty(amountEntity.maxAmount)) {
        // Picks the bucket size from the largest amount, e.g. maxAmount "2500" gives 2500 in
        // [1000, 10000), so maxRange is 1000. Values of 100000 and above, negatives, or
        // unparseable strings (parsed as 0) keep the default of 10.
        float max = CommonUtils.parseFloat(amountEntity.maxAmount, 0f);
        int maxRange = 10; // 默认显示0到10的金额区间
        if (max < 100 && max >= 0) {
          maxRange = 10;
        } else if (max >= 100 && max < 1000) {
          maxRange = 100;
        } else if (max >= 1000 && max < 10000) {
          maxRange = 1000;
        } else if (max >= 10000 && max < 100000) {
          maxRange = 10000;
        }

        // Fixed size of MAX_ITEM_COUNT; slots left unfilled stay null, and bindPieData skips null
        // items.
        DisListEntity[] disListEntities = new DisListEntity[MAX_ITEM_COUNT];

        // 只保留区间代码在 [maxRange/10, maxRange) 内的条目
        int count = 0;
        if (amountEntity.list != null && amountEntity.list.length > 0) {
          for (int j = 0; j < amountEntity.list.length; j++) {
            int amount = CommonUtils.parseInt(amountEntity.list[j].code, 0);
            // With maxRange 1000 only entries whose code parses to 100 through 999 are kept, in
            // server order, and at most four of them.
            if (amount < maxRange && amount >= maxRange / 10 && count < MAX_ITEM_COUNT) {
              disListEntities[count] = amountEntity.list[j];
              count++;
            }
          }
        }

        // A new entity is built rather than editing the response, so the cached amount data holds
        // only the filtered entries.
        orderAmountEntity = new DisResponseEntity();
        orderAmountEntity.maxAmount = amountEntity.maxAmount;
        orderAmountEntity.total = amountEntity.total;
        orderAmountEntity.list = disListEntities;
      }

      // 地域分布
      DisResponseEntity regionListEntity = response.region; // 服务器传来的
      if (regionListEntity != null && regionListEntity.list != null) {
        // With four or more regions the first three are kept and the fourth slot becomes "其他";
        // with fewer, every region is kept and "其他" is appended, e.g. 2 regions give itemCount 3
        // and otherIndex 2.
        int length = regionListEntity.list.length;
        // “其他”所在的位置
        int otherIndex = length >= MAX_ITEM_COUNT ? TOP_ITEM_COUNT : length;
        // 最后使用的条目个数
        int itemCount = regionListEntity.list.length >= MAX_ITEM_COUNT ? MAX_ITEM_COUNT
            : regionListEntity.list.length + 1;
        DisListEntity[] disListEntities = new DisListEntity[itemCount];

        // 缩短超过5个字的名称
        for (int i = 0; i < length; i++) {
          DisListEntity entity = regionListEntity.list[i];
          // Names are shortened in place on the response entries, e.g. a 6-character name becomes
          // its first 4 characters plus "...".
          if (entity.name.length() > MAX_NAME_LENGTH) {
            entity.name = entity.name.substring(0, 4);
            entity.name = (entity.name + "...");
          }
        }
        // 取前TOP_ITEM_COUNT个，并生成一个“其他”
        if (length >= MAX_ITEM_COUNT) {
          // Copies entries from the start and stops at otherIndex (3), so later regions are never
          // copied.
          for (int i = 0; i < regionListEntity.list.length; i++) {
            disListEntities[i] = regionListEntity.list[i];
            // The server's own entry at index 3 is reused as the "其他" object, so its code, name
            // and value are overwritten.
            if (i == otherIndex) {
              if (disListEntities[i] == null) {
                disListEntities[i] = new DisListEntity();
              }
              disListEntities[i].code = "-1";
              disListEntities[i].name = "其他";
              // 用总数减去前面各项之和
              int sum = 0;
              for (int m = 0; m < i; m++) {
                sum += CommonUtils.parseInt(regionListEntity.list[m].value, 0);
              }

              // "Other" is the total minus the first three values, e.g. total 100 with values 40,
              // 30, 20 gives 10.
              int otherSum = regionListEntity.total - sum;
              disListEntities[i].value = String.valueOf(otherSum);
              break;
            }
          }
        } else if (length > 0) { // 没有超过4个
          // Fills itemCount slots: the real regions come first and the last slot is the extra "其他"
          // entry, e.g. total 50 with values 20, 10 gives 20 for "其他".
          for (int i = 0; i < itemCount; i++) {
            if (i == otherIndex) {
              if (disListEntities[i] == null) {
                disListEntities[i] = new DisListEntity();
              }
              disListEntities[i].code = "-1";
              disListEntities[i].name = "其他";
              // 用总数减去前面各项之和
              int sum = 0;
              for (int m = 0; m < i; m++) {
                sum += CommonUtils.parseInt(regionListEntity.list[m].value, 0);
              }

              int otherSum = regionListEntity.total - sum;
              disListEntities[i].value = String.valueOf(otherSum);
            } else {
              // Only real region slots are read here; otherIndex equals length, so the list is
              // never indexed past its end.
              if (regionListEntity.list[i] != null) {
                disListEntities[i] = regionListEntity.list[i];
              }
            }
          }
        }

        // With an empty region list this still runs, leaving a one-slot list holding null, which
        // bindPieData skips.
        regionEntity = new DisResponseEntity();
        regionEntity.total = regionListEntity.total;
        regionEntity.list = disListEntities;
      }
    }

    // 在明细和饼图中显示错误提示
    private void showDetailError() {
      // The table gets an empty-state entity carrying the error message, and showErrorText changes
      // the pie chart's no-data text.
      ListEmptyEntity emptyEntity = new ListEmptyEntity();
      if (appContext != null && cardDetail != null) {
        emptyEntity.mMsg = appContext.getString(R.string.distribute_card_error_tips);
        cardDetail.updateData(emptyEntity);
      }
      showErrorText();
    }

  };


  private View.OnClickListener cardClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Only detail rows tagged with a CustomerDistributeEntity react; other clicks on the card do
      // nothing.
      Object tag = v.getTag();
      if (tag instanceof CustomerDistributeEntity) {
        final CustomerDistributeEntity entity = (CustomerDistributeEntity) tag;
        switch (v.getId()) {
          case R.id.itemName:
            // 详细信息
            if (entity.viewType == 1 && !WidgetUtils.isFastClick()) {

              // Header rows have viewType 0 and are ignored; data rows build a customer-list
              // filter for whichever card is currently selected.
              CustomerFilterEntity filterParams = new CustomerFilterEntity();
              // 在这里添加属性值
              switch (selectedCardId) {
                case R.string.distribute_card_selector_order_num:
                  filterParams.orderStatus = entity.code;
                  break;
                case R.string.distribute_card_selector_order_money:
                  if (entity != null && !TextUtils.isEmpty(entity.name)) {
                    // Amount labels become a range string, e.g. "100-1000" becomes "100,1000" and
                    // "10000以上" becomes "10000,-1". Labels containing "-1" are left as they are.
                    if (entity.name.contains("-") && !entity.name.contains("-1")) {
                      entity.name = entity.name.replace("-", ",");
                    } else if (entity.name.contains("以上")) {
                      entity.name = entity.name.replace("以上", ",-1");
                    }

                    filterParams.orderAmountRange = entity.name;
                  }
                  break;
                case R.string.distribute_card_selector_subscibe:
                  filterParams.followStatus = entity.code;
                  break;
                case R.string.distribute_card_selector_location:
                  filterParams.regionL1 = entity.code;
                  break;
                default:
                  break;
              }

              // 启动客户列表界面
              if (entity != null && entity.code != -1) {
                // The "其他" region row has code -1 and opens nothing. Other rows open the customer
                // list with the filter passed as JSON under "extra_data".
                try {
                  Intent intent =
                      new FrwIntent.Builder(appContext, null).setString("extra_data",
                          JsonUtils.toJson(filterParams)).build();
                  ActivityUtils.startSlidrThirdActivity(appContext,
                      ActivityUtils.FrwBusType.raw_slidr_customer_list, null, intent);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

            }
            break;
          default:
            break;
        }
      }
    }
  };

  @SuppressLint("InflateParams")
  @Override
  protected void buildSelfContent() {
    // Context and views are set up here before onCreate uses appContext and loads data.
    this.appContext = getContext();
    this.frwContext = getFrwContext();
    this.mFragmentView =
        LayoutInflater.from(this.appContext).inflate(R.layout.fragment_distribute_layout, null);
    // Binds the @ViewInject fields and the @OnClick handler against the inflated layout.
    ViewUtils.inject(this, this.mFragmentView);

    // Without this app id, loadCardData returns before sending any request.
    this.zhiDaAppId = ContactHelper.getZhiDaAppid(this.appContext);

    // The offline banner starts from the network state at build time; later changes arrive through
    // networkSubscriber.
    showNetError(CrmApplication.isNetworkConnected());
    initCardList();
    initDetailCard();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Subscribes to network events before the first load, so a reconnect after a failed start
    // triggers a reload.
    super.onCreate(savedInstanceState);
    // 注册网络消息
    this.networkSubscriber.subsribe(this.appContext.getApplicationContext());
    loadCardData(selectedCardId);
  }


  // 显示选择器
  private void initCardList() {
    // The string resource ids serve as the card ids; CardSelecter reports a click with the card id
    // as the view id, which onClick passes to setSelectedCard.
    int[] titles = {R.string.distribute_card_selector_order_num,
        R.string.distribute_card_selector_order_money, R.string.distribute_card_selector_subscibe,
        R.string.distribute_card_selector_location};
    List<CardEntity> cardEntities = new ArrayList<CardEntity>();
    for (int i = 0; i < titles.length; i++) {
      cardEntities.add(new CardEntity(titles[i]));
    }
    if (this.cardSelecter != null) {
      this.cardSelecter.setInitialId(selectedCardId);
      this.cardSelecter.setOnClickListener(this);
      this.cardSelecter.updateList(cardEntities);
    }
  }

  // 显示饼形图和明细
  private void initDetailCard() {

    if (this.cardPieChart != null) {
      // Shown by the pie chart until data is bound; showErrorText later swaps in the error text.
      this.cardPieChart.setNoDataText(this.appContext.getText(R.string.distribute_card_default_tips));
    }
    if (this.cardDetail != null) {
      this.cardDetail.setOnClickListener(this.cardClickListener);
    }
  }

  private void showErrorText() {
    // 在饼图中间显示错误提示
    if (this.cardPieChart != null) {
      this.cardPieChart.setNoDataText(this.appContext.getText(R.string.distribute_card_error_tips));
    }
  }

  // 填充虚拟数据
  private void fillSampleData() {

    String[] sampleNames = new String[] {"下单未支付过", "1次成交", "未成交", "多次下单"};
    String[] sampleData = new String[] {"130", "20", "50", "25"};
    String[] sampleProportions = new String[] {"50%", "10%", "30%", "10%"};
    List<String> names = new ArrayList<String>();
    List<Entry> entries1 = new ArrayList<Entry>();
    names.addAll(Arrays.asList(sampleNames));
    for (int i = 0; i < sampleData.length; i++) {
      Entry e = new Entry(Float.parseFloat(sampleData[i]), i);
      entries1.add(e);
    }

    // 设置数据
    updatePieChart(names, entries1);

    List<CustomerDistributeEntity> entities = new ArrayList<CustomerDistributeEntity>();
    entities
        .add(CustomerDistributeEntity.newEntity(0, "0", "支付类型", "数量", "占比"));
    for (int i = 0; i < sampleData.length; i++) {
      entities.add(CustomerDistributeEntity.newEntity(1, "1", sampleNames[i], sampleData[i],
          sampleProportions[i]));
    }

    // 设置数据
    updateDetailList(entities);
  }

  // 加载数据
  private void loadCardData(int cardId) {
    // The type code only gates the request: the parameters built below don't carry it, and one
    // response fills every card.
    String type = codeOfCard(cardId);
    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(this.zhiDaAppId)) {
      return;
    }

    // The request's parameters are built, the load listener is attached, and the hash parameter is
    // appended, in that order.
    DataParam params = CustomerHelper.appendListener(
        CustomerHelper.buildDistributeParam(this.appContext, this.zhiDaAppId), this.loadListener);
    CustomerHelper.appendHashParam(this.appContext, params);

    // Stops without opening the waiting dialog, since no callback would arrive to hide it.
    if (params == null || this.frwContext.getDataManager() == null) {
      return;
    }

    // The dialog opens after the request is queued and is hidden in both listener callbacks.
    this.frwContext.getDataManager().loadData(TITLE_RES_ID, params, 2);
    ZhiDaHelper.showWaitingDialog(this.appContext, this.appContext.getString(R.string.loading_more));
  }

  /**
   * Maps a card id to its type code and returns an empty string for an unknown id, which makes
   * loadCardData skip the request.
   */
  private static String codeOfCard(int cardId) {
    String type = "";
    switch (cardId) {
      case R.string.distribute_card_selector_order_num: // 订单数量
        type = TYPE_ORDER_NUM;
        break;
      case R.string.distribute_card_selector_order_money:
        type = TYPE_ORDER_MONEY;
        break;
      case R.string.distribute_card_selector_consult:
        type = TYPE_CONSULT;
        break;
      case R.string.distribute_card_selector_subscibe:
        type = TYPE_SUBSCRIBE;
        break;
      case R.string.distribute_card_selector_location:
        type = TYPE_LOCATION;
        break;
    }
    return type;
  }

  // 设置饼图信息
  private void updatePieChart(List<String> nameList, List<Entry> values) {
    // Each call restarts the chart animation, so switching cards animates again.
    if (this.cardPieChart != null) {
      this.cardPieChart.updateChartData(nameList, values);
      this.cardPieChart.animatePieChart(CHART_ANIMATION_DURATION);
    }
  }

  // 刷新列表信息
  private void updateDetailList(List<CustomerDistributeEntity> list) {
    if (this.cardDetail != null) {
      this.cardDetail.updateList(list);
    }
  }

  // 根据状态显示表格
  private void showCardData(int cardId) {
    // Unknown ids render nothing. A card whose entity is still null keeps the previous lists,
    // because bindPieData returns early.
    switch (cardId) {
      case R.string.distribute_card_selector_order_num:
        bindPieData(orderCountEntity);
        showDetailList(R.string.distribute_card_detail_order_num_title);
        break;
      case R.string.distribute_card_selector_order_money:
        bindPieData(orderAmountEntity);
        showDetailList(R.string.distribute_card_detail_order_money_title);
        break;
      case R.string.distribute_card_selector_subscibe:
        bindPieData(followStatusEntity);
        showDetailList(R.string.distribute_card_detail_subscribe_title);
        break;
      case R.string.distribute_card_selector_location:
        bindPieData(regionEntity);
        showDetailList(R.string.distribute_card_detail_location_title);
        break;
    }
  }

  // 显示详细表格
  private void showDetailList(int titleRes) {
    // Row 0 is a header built from string resources with viewType 0, which the row click listener
    // ignores.
    CustomerDistributeEntity headEntity =
        CustomerDistributeEntity.newEntity(this.appContext, 0, titleRes,
            R.string.distribute_card_detail_values, R.string.report_field_proportion);
    List<CustomerDistributeEntity> entities = new ArrayList<CustomerDistributeEntity>();
    entities.add(headEntity);
    for (int i = 0; i < this.nameList.size(); i++) {
      String code = this.codeList.get(i);
      String name = this.nameList.get(i);
      String value = this.valueList.get(i);
      String proportion = this.proportionList.get(i);
      // Rows missing a code, name or value are dropped; an empty proportion is allowed.
      if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
        entities.add(CustomerDistributeEntity.newEntity(1, code, name, value, proportion));
      }
    }
    updateDetailList(entities);
  }

  // 绑定后台数据
  private void bindPieData(DisResponseEntity dataItem) {
    // A null entity leaves both the lists and the chart as they were.
    if (dataItem == null || this.nameList == null || this.valueList == null
        || this.chartEntries == null || this.proportionList == null) {
      return;
    }

    this.nameList.clear();
    this.valueList.clear();
    this.codeList.clear();
    this.proportionList.clear();
    this.chartEntries.clear();

    // Item positions follow dataItem.list, including null slots left by the amount and region
    // reshaping.
    List<DisListEntity> listItems = Arrays.asList(dataItem.list);
    // A total of 0 leaves the lists empty, so the chart shows its no-data text and the table only
    // its header.
    if (dataItem.total != 0) {
      for (int i = 0; i < listItems.size(); i++) {
        DisListEntity item = listItems.get(i);
        if (item != null) {
          // The slice size comes from the parsed value (0 when unparseable), and the proportion is
          // that value against the entity's total.
          Entry e = new Entry(CommonUtils.parseFloat(item.value, 0f), i);
          this.nameList.add(i, item.name);
          this.valueList.add(i, item.value);
          this.codeList.add(i, item.code);
          this.proportionList.add(i, CommonUtils.formatProportionI(
                  CommonUtils.parseInt(item.value, 0), dataItem.total));
          this.chartEntries.add(e);
        }
      }
    }

    // 绑定信息:name value code proportion
    updatePieChart(this.nameList, this.chartEntries);
  }

  private void clearLists() {
    this.nameList.clear();
    this.valueList.clear();
    this.codeList.clear();
    this.proportionList.clear();
    this.chartEntries.clear();
  }

  @OnClick({R.id.errorReload})
  @Override
  public void onClick(View v) {
    // errorReload is the offline banner's button and opens the settings screen; other clicks
    // tagged with a CardEntity come from the selector cards.
    switch (v.getId()) {
      case R.id.errorReload:
        ActivityUtils.gotoSettingUi(this.appContext);
        break;
      default:
        Object selectedTag = v.getTag();
        if (selectedTag != null && selectedTag instanceof CardEntity) {
          setSelectedCard(v.getId());
        }
        break;
    }
  }

  private void setSelectedCard(final int cardId) {
    // The selection is stored even when nothing is drawn, so the next successful load shows this
    // card.
    this.selectedCardId = cardId;

    // 有网络并且已有数据时才渲染
    if (CommonUtils.isNetworkConnected(this.appContext) && this.orderCountEntity != null) {
      // orderCountEntity is only set once a response has been applied, so it marks that cached
      // data exists.
      showCardData(cardId);
    }
  }

  @Override
  public void onDestroy() {
    // Ends the subscription opened in onCreate so no further network events reach this fragment.
    super.onDestroy();
    // 取消订阅
    this.networkSubscriber.unsubscribe();
  }

  // 显示网络错误
  private void showNetError(boolean isNetConnected) {
    if (this.netErrorView != null) {
      // The banner is hidden while connected and shown while offline.
      this.netErrorView.setVisibility(isNetConnected ? View.GONE : View.VISIBLE);
    }
  }


  /**
   * Runs on each network change: it updates the banner and reloads when the connection is back,
   * which reopens the waiting dialog.
   */
  private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
      new Subscribe<TplEventHub.OnNetworkAction>() {

    @Override
    public void onPublish(TplEventHub.OnNetworkAction msg) {
      TplEventHub.OnNetworkAction action = (TplEventHub.OnNetworkAction) msg;
      showNetError(action.isNetworkConnected);

      // 数据加载
      if (action.isNetworkConnected) {
        loadCardData(selectedCardId);
      }
    }

  };

}
