/*
 * Runs a customer filter panel that sits in the end-side drawer of its host activity and keeps two
 * filter copies. Taps on status cards and picks from a popup list change only draftFilter and the
 * pending region pair. Confirming copies them into appliedFilter and the confirmed regions, then
 * publishes the change. Closing the drawer copies the applied values back into the draft, so
 * unconfirmed edits are dropped. A toolbar event received between onCreate and onDestroy opens the
 * drawer, and clicks are routed by view id or by the tag each card item carries.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.imbclient.entity.GroupListInfo;
import com.baidu.clouda.mobile.bundle.customer.card.CardFilterMore;
import com.baidu.clouda.mobile.bundle.customer.card.CardFilterStatus;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFilterEntity;
import com.baidu.clouda.mobile.bundle.customer.entity.FilterStatusEntity;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.list.CptConfirmBar;
import com.baidu.clouda.mobile.component.list.CptListItem;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.activity.TplSlidrActivity;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerFilterFragment extends FrwFragment implements View.OnClickListener {
	@ViewInject(R.id.mainBar)
	private CptConfirmBar mainBar;

	@ViewInject(R.id.cardFollowStatus)
	private CardFilterStatus followStatusCard;

	@ViewInject(R.id.cardImStatus)
	private CardFilterStatus imStatusCard;

	@ViewInject(R.id.cardOrderStatus)
	private CardFilterStatus orderStatusCard;

	@ViewInject(R.id.cardFilterMore)
	private CardFilterMore filterMoreCard;

	/**
	 * Popup used for the group and region choices; its listener writes the picks back into
	 * draftFilter or the pending regions.
	 */
	@ViewInject(R.id.moreList)
	CustomerMoreList moreList;

	Context context;
	TplSlidrActivity slidrActivity;
	DrawerLayout drawerLayout;

	/**
	 * draftFilter is what the cards show and what taps edit; appliedFilter changes only in
	 * confirmFilter and is copied back into the draft whenever the drawer closes.
	 */
	CustomerFilterEntity appliedFilter = new CustomerFilterEntity(); //filters applied now
	CustomerFilterEntity draftFilter = new CustomerFilterEntity(); //filters to be used

	//filter items
	CptListItem confirmedRegion1 = null;
	CptListItem confirmedRegion2 = null;
	CptListItem pendingRegion1 = null;
	CptListItem pendingRegion2 = null;

	private List<CptListItem> followStatusItems;
	private List<CptListItem> imStatusItems;
	private List<CptListItem> orderStatusItems;
	private List<CptListItem> groupItems;
	/**
	 * Position in groupItems of the item matching draftFilter.groupId, or 0 (the "all" entry) when
	 * none matches.
	 */
	private int groupSelectedIndex; //index of the selected group item


	/**
	 * True when the intent carries no "extra_data" string; when false the drawer is locked closed
	 * and gets no listener.
	 */
	private boolean extraDataEmpty;

	@Override
	@SuppressLint("InflateParams")
	protected void buildSelfContent() {
		context = this.getContext();
		mFragmentView = LayoutInflater.from(context)
				.inflate(R.layout.fragment_customer_filter, null);
		// Fills the @ViewInject fields from the inflated view; they stay null until this runs, so
		// listeners can only be attached after it.
		ViewUtils.inject(this, mFragmentView);

		//drawer is usable only when no extra data was passed
		try {
			if (null != getFrwContext() && null != getFrwContext().getIntent()) {
				extraDataEmpty = TextUtils.isEmpty(
						getFrwContext().getIntent().getString("extra_data"));
			} else {
				extraDataEmpty = true;
			}
		} catch (Exception e) {
			LogUtils.dumpException(e);
		}

		Context ctx = context;
		// The drawer is wired only when hosted by a TplSlidrActivity; otherwise drawerLayout stays
		// null and openDrawer and closeDrawer do nothing.
		if (null != ctx && ctx instanceof TplSlidrActivity) {
			slidrActivity = (TplSlidrActivity) ctx;
			drawerLayout = (DrawerLayout) slidrActivity.findViewById(R.id.mainUi);
			if (drawerLayout != null) {
				if (!extraDataEmpty) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					drawerLayout.setFocusable(false);
					drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
						@Override
						public void onDrawerStateChanged(int arg0) {
						}

						@Override
						public void onDrawerSlide(View arg0, float arg1) {
						}

						@Override
						public void onDrawerOpened(View v) {
							if (null != slidrActivity) {
								slidrActivity.lockSlidr();
							}

							//notify filter opened
							CustomerHelper.publishFilterOpenedAction(context);
						}

						@Override
						public void onDrawerClosed(View v) {
							if (moreList != null) {
								moreList.hideMoreList(false);
							}
							if (null != drawerLayout) {
								drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
										Gravity.END);
							}
							if (null != slidrActivity) {
								slidrActivity.unlockSlidr();
							}

							//reset draft filter
							draftFilter.update(appliedFilter);

							pendingRegion1 = confirmedRegion1;
							pendingRegion2 = confirmedRegion2;

							refreshAll();
						}
					});
				}
			}
		}

		if (null != mainBar) {
			mainBar.setOnClickListener(this);
		}
		if (null != followStatusCard) {
			followStatusCard.setOnClickListener(this);
		}
		if (null != imStatusCard) {
			imStatusCard.setOnClickListener(this);
		}
		if (null != orderStatusCard) {
			orderStatusCard.setOnClickListener(this);
		}
		if (null != filterMoreCard) {
			filterMoreCard.setOnClickListener(this);
		}

		if (null != moreList) {
			moreList.setOnMoreListener(moreListListener);
		}

		// First paint comes from the draft, which at this point holds whatever a new
		// CustomerFilterEntity starts with.
		refreshAll();
	}

	/**
	 * Same check as in buildSelfContent; an exception leaves extraDataEmpty unchanged.
	 */
	private void readExtraDataFlag() {
		try {
			if (null != getFrwContext() && null != getFrwContext().getIntent()) {
				extraDataEmpty = TextUtils.isEmpty(
						getFrwContext().getIntent().getString("extra_data"));
			} else {
				extraDataEmpty = true;
			}
		} catch (Exception e) {
			LogUtils.dumpException(e);
		}
	}

	/**
	 * Same drawer wiring as in buildSelfContent, using the given context as the host activity.
	 */
	private void bindDrawer(Context context) {
		if (null != context && context instanceof TplSlidrActivity) {
			slidrActivity = (TplSlidrActivity) context;
			drawerLayout = (DrawerLayout) slidrActivity.findViewById(R.id.mainUi);
			if (drawerLayout != null) {
				if (!extraDataEmpty) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					drawerLayout.setFocusable(false);
					drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
						@Override
						public void onDrawerStateChanged(int arg0) {
						}

						@Override
						public void onDrawerSlide(View arg0, float arg1) {
						}

						@Override
						public void onDrawerOpened(View v) {
							if (null != slidrActivity) {
								slidrActivity.lockSlidr();
							}

							//notify filter opened
							CustomerHelper.publishFilterOpenedAction(CustomerFilterFragment.this.context);
						}

						@Override
						public void onDrawerClosed(View v) {
							if (moreList != null) {
								moreList.hideMoreList(false);
							}
							if (null != drawerLayout) {
								drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
										Gravity.END);
							}
							if (null != slidrActivity) {
								slidrActivity.unlockSlidr();
							}

							//reset draft filter
							draftFilter.update(appliedFilter);

							pendingRegion1 = confirmedRegion1;
							pendingRegion2 = confirmedRegion2;

							refreshAll();
						}
					});
				}
			}
		}
	}

	/**
	 * Does nothing when there is no drawer or the end drawer is already open.
	 */
	private void openDrawer() {
		if (null != drawerLayout && !drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.openDrawer(Gravity.END);
		}
	}

	private void closeDrawer() {
		if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
		}
	}

	/**
	 * Repaints one card from draftFilter or the pending regions. Type codes: 0 follow, 1 IM, 2
	 * order, 3 group, 5 region; any other value falls to default and changes nothing.
	 */
	private void refreshList(int itemType) {
		switch (itemType) {
		case 0: //follow status
			if (null != followStatusCard) {
				followStatusCard.updateList(buildItemList(itemType, draftFilter.followStatus));
			}
			break;
		case 1: //im status
			if (null != imStatusCard) {
				imStatusCard.updateList(buildItemList(itemType, draftFilter.imStatus));
			}
			break;
		case 2: //order status
			if (null != orderStatusCard) {
				orderStatusCard.updateList(buildItemList(itemType, draftFilter.orderStatus));
			}
			break;
		case 3: //group
			if (null != filterMoreCard) {
				// Shows the matching group's text, or the "all" label when the group list is not
				// loaded yet or no item matches.
				CptListItem selectedItem = findSelectedGroup();
				if (null != selectedItem) {
					filterMoreCard.updateGroup(selectedItem.getItemText());
				} else {
					filterMoreCard.updateGroup(
							context.getString(R.string.customer_all));
				}
			}
			break;
		case 5: //region
			if (null != filterMoreCard) {
				// Example: region1 code 11 with text "A" and region2 code -1 gives "A"; a region2
				// of code 12 with text "B" gives "AB", with no separator. A region2 whose code
				// equals region1's also shows only "A".
				if (null != pendingRegion1 && null != pendingRegion2) {
					if (pendingRegion2.getItemCode() == -1
							|| pendingRegion2.getItemCode() == pendingRegion1.getItemCode()) {
						filterMoreCard.updateRegion(pendingRegion1.getItemText());
					} else {
						filterMoreCard.updateRegion(
								pendingRegion1.getItemText() + pendingRegion2.getItemText());
					}
				} else {
					filterMoreCard.updateRegion(context.getString(R.string.customer_all));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Repaints every card from the current draft and pending regions.
	 */
	final void refreshAll() {
		refreshList(0);
		refreshList(1);
		refreshList(2);
		refreshList(4);
		refreshList(5);
		refreshList(3);
	}

	/**
	 * Clears only the draft side, so closing the drawer without confirming brings the previous
	 * filter back.
	 */
	private void resetFilter() {
		pendingRegion1 = null;
		pendingRegion2 = null;
		draftFilter.reset();
		refreshAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unsubscribe in onDestroy, so toolbar events reach this fragment only between
		// the two.
		toolbarSubscriber.subsribe(getFrwContext());
	}

	private void bindClickListeners() {
		if (null != mainBar) {
			mainBar.setOnClickListener(this);
		}

		if (null != followStatusCard) {
			followStatusCard.setOnClickListener(this);
		}
		if (null != imStatusCard) {
			imStatusCard.setOnClickListener(this);
		}
		if (null != orderStatusCard) {
			orderStatusCard.setOnClickListener(this);
		}
		if (null != filterMoreCard) {
			filterMoreCard.setOnClickListener(this);
		}

		if (null != moreList) {
			moreList.setOnMoreListener(moreListListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		toolbarSubscriber.unsubscribe();
	}

	/**
	 * The bar's return, confirm and clear buttons are matched by id. Any other view is routed by
	 * its tag: a CardEntity opens the popup, a FilterStatusEntity selects that status, and an
	 * untagged view is ignored.
	 */
	@Override
	@OnClick(2131493390)
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.itemReturn:
			getActivity().onBackPressed();
			break;
		case R.id.itemConfirm:
			confirmFilter();
			break;
		case R.id.clearFilter:
			resetFilter();
			break;
		default:
			Object tag = v.getTag();
			if (null != tag) {
				if (tag instanceof CardEntity) {
					//card tapped, popup a more list for options
					viewId = v.getId();
					showMoreList((CardEntity) tag);
				} else if (tag instanceof FilterStatusEntity) {
					onStatusSelected((FilterStatusEntity) tag);
				}
			}
			break;
		}
	}

	/**
	 * A null pending region leaves the draft's region code as it was. The order matters: the draft
	 * must be complete before it is copied into appliedFilter and published, and closing the
	 * drawer last makes the close handler copy those same values back.
	 */
	private void confirmFilter() {
		//mark filter status applied
		confirmedRegion1 = pendingRegion1;
		confirmedRegion2 = pendingRegion2;

		if (null != pendingRegion1) {
			draftFilter.regionL1 = pendingRegion1.getItemCode();
		}
		if (null != pendingRegion2) {
			draftFilter.regionL2 = pendingRegion2.getItemCode();
		}

		appliedFilter.update(draftFilter);

		//notify filter changed
		CustomerHelper.publishFilterChangedAction(context, appliedFilter);

		//hide filter view
		if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
		}

	}

	/**
	 * Refreshes only the card of the item's own type; a group item, type 3, updates the group
	 * label.
	 */
	private void onStatusSelected(FilterStatusEntity statusItem) {
		if (null != statusItem) {
			draftFilter.updateStatus(statusItem);

			//update status card
			refreshList(statusItem.getItemType());
		}

	}

	/**
	 * Only the group card builds a list here. The region card hands the pending regions to the
	 * popup, and any other card with no list shows a retry toast.
	 */
	private void showMoreList(CardEntity card) {
		if (null != card) {
			List<CptListItem> items = null;
			switch (card.mainTitleId) {
			case R.string.customer_field_group:
				// Built once from the group info cached by CustomerListFragment; if that info or
				// its group_list is still null, groupItems stays null, the toast shows, and the
				// next tap tries again.
				if (null == groupItems) {
					GroupListInfo group = CustomerListFragment.getGroupListInfo();
					if (null != group && null != group.group_list) {
						groupItems = new ArrayList<CptListItem>();
						//add "ALL" in first position
						FilterStatusEntity statusItem = new FilterStatusEntity(
								3, -1,
								context.getString(R.string.customer_all));
						groupItems.add(statusItem);

						for (int i = 0; i < group.group_list.length; i++) {
							GroupListInfo.GroupEntity g = group.group_list[i];
							statusItem = new FilterStatusEntity(
									3,
									CommonUtils.parseInt(g.groupid, 0),
									g.group_name);
							groupItems.add(statusItem);
						}
					}
				}

				// Starts at 0, and any later item whose code equals draftFilter.groupId moves it,
				// so with duplicate codes the last match wins.
				groupSelectedIndex = 0;
				items = groupItems;

				if (null != items) {
					CptListItem i;
					for (int j = 0; j < items.size(); j++) {
						i = items.get(j);
						i.setSelected(i.getItemCode() == draftFilter.groupId);
						if (i.isSelected()) {
							groupSelectedIndex = j;
						}
					}
				}

				break;
			default:
				break;
			}

			if (null != moreList) {
				if (card.mainTitleId == R.string.customer_field_region) {
					moreList.showMoreList(context.getString(card.mainTitleId), pendingRegion1,
							pendingRegion2);
				} else if (null != items) {
					moreList.showMoreList(context.getString(card.mainTitleId), items,
							groupSelectedIndex);
				} else {
					ToastUtils.showToast(context, R.string.customer_group_empty_retry_later);
				}
			}
		}
	}

	/**
	 * build card list
	 * @param cardType card list type
	 * @param selectedItem item code to mark as selected
	 * @return card list, set with selection state
	 */
	private List<CptListItem> buildItemList(int cardType, int selectedItem) {
		// Each status list is built once and reused, so every call changes the selection flags on
		// the same shared entities. Code 0 is "all" in all three lists; for example selectedItem 2
		// with cardType 0 selects the "no follow" entry and clears the other two. An unknown
		// cardType returns null.
		List<CptListItem> items = null;

		switch (cardType) {
		case 0:
			if (null == followStatusItems) {
				followStatusItems = Arrays.<CptListItem>asList(
						new FilterStatusEntity(cardType, 0,
								context.getString(R.string.customer_all)),
						new FilterStatusEntity(cardType, 2,
								context.getString(R.string.customer_follow_status_no)),
						new FilterStatusEntity(cardType, 1,
								context.getString(R.string.customer_follow_status_done))
				);
			}
			items = followStatusItems;
			break;
		case 1:
			if (null == imStatusItems) {
				imStatusItems = Arrays.<CptListItem>asList(
						new FilterStatusEntity(cardType, 0,
								context.getString(R.string.customer_all)),
						new FilterStatusEntity(cardType, 2,
								context.getString(R.string.customer_im_status_done)),
						new FilterStatusEntity(cardType, 1,
								context.getString(R.string.customer_im_status_no))
				);
			}
			items = imStatusItems;
			break;
		case 2:
			if (null == orderStatusItems) {
				orderStatusItems = Arrays.<CptListItem>asList(
						new FilterStatusEntity(cardType, 0,
								context.getString(R.string.customer_all)),
						new FilterStatusEntity(cardType, 4,
								context.getString(R.string.customer_order_status_payed_many)),
						new FilterStatusEntity(cardType, 3,
								context.getString(R.string.customer_order_status_payed_once)),
						new FilterStatusEntity(cardType, 2,
								context.getString(R.string.customer_order_status_not_pay)),
						new FilterStatusEntity(cardType, 1,
								context.getString(R.string.customer_order_status_not_place))
				);
			}
			items = orderStatusItems;
			break;

		default:
			break;
		}

		if (null != items) {
			CptListItem i;
			for (int j = 0; j < items.size(); j++) {
				i = items.get(j);
				i.setSelected(i.getItemCode() == selectedItem);
			}
		}

		return items;
	}

	/**
	 * Same lazy build and selection pass as the group branch of showMoreList; returns null while
	 * the group info is unavailable.
	 */
	private List<CptListItem> buildGroupList() {
		if (null == groupItems) {
			//establish group list
			GroupListInfo group = CustomerListFragment.getGroupListInfo();
			if (null != group && null != group.group_list) {
				groupItems = new ArrayList<CptListItem>();
				//add "ALL" in first position
				FilterStatusEntity statusItem = new FilterStatusEntity(
						3, -1,
						context.getString(R.string.customer_all));
				groupItems.add(statusItem);

				for (int i = 0; i < group.group_list.length; i++) {
					GroupListInfo.GroupEntity g = group.group_list[i];
					statusItem = new FilterStatusEntity(
							3,
							CommonUtils.parseInt(g.groupid, 0),
							g.group_name);
					groupItems.add(statusItem);
				}
			}
		}

		//reset selection states 
		groupSelectedIndex = 0;
		List<CptListItem> items = groupItems;

		if (null != items) {
			CptListItem i;
			for (int j = 0; j < items.size(); j++) {
				i = items.get(j);
				i.setSelected(i.getItemCode() == draftFilter.groupId);
				if (i.isSelected()) {
					groupSelectedIndex = j;
				}
			}
		}

		return groupItems;
	}

	/**
	 * Returns the first item whose code matches the draft group, or null if the list was never
	 * built.
	 */
	private CptListItem findSelectedGroup() {
		CptListItem item = null;
		if (null != groupItems) {
			for (int i = 0; i < groupItems.size(); i++) {
				item = groupItems.get(i);
				if (item.getItemCode() == draftFilter.groupId) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * handle backKey event
	 * @return true to consume backKey event, or false to propagate it to outside activity
	 * */
	@Override
	public boolean onBackPressed(FrwProp prop) {
		if (null != moreList && moreList.onBackPressed()) {
			//moreList consumes backKey event 
			return true;
		} else if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.END)) {
			closeDrawer();
			return true;
		}

		return super.onBackPressed(prop);
	}

	/**
	 * Popup results: a single pick goes through the same path as a card tap, while a region pick
	 * is only stored as pending and applied on confirm.
	 */
	private CustomerMoreList.OnMoreListListener moreListListener = new CustomerMoreList.OnMoreListListener() {
		@Override
		public void onMultiChanged(CptListItem itemSingle) {
			if (null != itemSingle && itemSingle instanceof FilterStatusEntity) {
				FilterStatusEntity entity = (FilterStatusEntity) itemSingle;
				onStatusSelected(entity);
			}
		}

		@Override
		public void onMultiChanged(CptListItem item1, CptListItem item2) {
			// Both items are stored as given, nulls included; a null in either makes the region
			// card show "all".
			pendingRegion1 = item1;
			pendingRegion2 = item2;

			//update filter card state
			refreshList(4);
			refreshList(5);

		}

	};

	private final Subscribe<TplEventHub.OnToolbarAction> toolbarSubscriber = new Subscribe<TplEventHub.OnToolbarAction>() {
		@Override
		public void onPublish(TplEventHub.OnToolbarAction msg) {
			handleToolbarAction((TplEventHub.OnToolbarAction) msg);
		}
	};

	/**
	 * A tag that matches no CrmParamType name gives null and is ignored. Only notifyToolbarClick
	 * whose toolbarId equals itemAction opens the drawer; a missing toolbarId reads as 0.
	 */
	private void handleToolbarAction(TplEventHub.OnToolbarAction action) {
		if (null != action.params) {
			TplEventHub.CrmParamType actionType = FrwUtils.convertStringToEnum(
					TplEventHub.CrmParamType.class, action.params.getTag());
			if (null != actionType) {
				switch (actionType) {
				case notifyToolbarClick:
					if (action.params.getInt(TplEventHub.CrmParamType.toolbarId, 0) == R.id.itemAction) {
						//drawer widget clicked, display filters
						openDrawer();
					}
					break;
				default:
					break;
				}
			}

		}
	}
}
