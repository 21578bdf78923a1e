/*
 * Shows a slide-in panel with one list of choices and reports the picked item to an
 * OnMoreListListener. It works in two ways. Given a ready list, showMoreList shows it at level 0
 * and reports a single pick. Given two selections, it loads the province list in a
 * ProvinceLoadTask, lets a picked province open its city list, and reports a province and city
 * pair. The level field drives both the click handler and onBackPressed, while getAreaItems builds
 * and caches lists from ShopAddressHelper and sets their selected flags and selectedIndex. Each
 * reported pick closes the panel with a slide-out animation.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.bundle.customer.entity.FilterStatusEntity;
import com.baidu.clouda.mobile.component.list.CptConfirmBar;
import com.baidu.clouda.mobile.component.list.CptListItem;
import com.baidu.clouda.mobile.component.list.CptSingleList;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.baidu.clouda.mobile.zhida.address.bean.AreaCodeSub;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.litesuits.android.async.SimpleTask;

import java.util.ArrayList;
import java.util.List;

public class CustomerMoreList extends LinearLayout {

	/**
	 * Callback for picks: the one-item form is used for a plain list, and the two-item form for a
	 * province and city, where the city is null when the province's "all" row was picked.
	 */
	public interface OnMoreListListener {
		public void onMultiChanged(CptListItem item);

		public void onMultiChanged(CptListItem pItem, CptListItem cItem);
	}

	private static final int MODE_LIST = 0;

	private static final int MODE_CITY = 1;

	private static final int LEVEL_PROVINCE = 0;

	private static final int LEVEL_CITY = 1;

	/**
	 * STATE_CITY has the same value as LEVEL_CITY, so the province-picking stage matches either
	 * constant in the switches below.
	 */
	private static final int STATE_CITY = 1;

	private static final int STATE_SUBCATEGORY = 2;

	@ViewInject(R.id.subBar)
	private CptConfirmBar confirmBar;

	@ViewInject(R.id.subList)
	private CptSingleList list;

	@ViewInject(R.id.subProgress)
	View progressView;

	private String title;

	/**
	 * Current stage: 0 for a plain list, 1 while the province list is shown, 2 while a city list
	 * is shown.
	 */
	private int level;

	private CptListItem firstSelection;
	private CptListItem secondSelection;

	/**
	 * Set while the province load runs; hideMoreList clears it so a result that arrives after
	 * closing is not shown.
	 */
	boolean loading;

	private OnMoreListListener listener;

	/**
	 * Position of the selected row, written by getAreaItems and read right after each call to it.
	 */
	int selectedIndex;

	private SparseArray<List<CptListItem>> itemCache = new SparseArray<List<CptListItem>>();

	public CustomerMoreList(Context context) {
		super(context);
		initView(context);
	}

	public CustomerMoreList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomerMoreList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setOnMoreListener(OnMoreListListener listener) {
		this.listener = listener;
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_customer_more_list, this);
		ViewUtils.inject(this);
		setOrientation(LinearLayout.VERTICAL);
		if (list != null) {
			list.setOnItemClickListener(itemClickListener);
		}
	}

	/**
	 * Returns true when the panel was showing, so the caller can treat the back press as handled;
	 * at the city stage it steps back to the province list instead of closing.
	 */
	public boolean onBackPressed() {
		boolean isShowing = getVisibility() == View.VISIBLE;
		if (isShowing) {
			boolean doClose = false;
			switch (level) {
			case LEVEL_PROVINCE:
				doClose = true;
				break;
			case STATE_CITY:
				doClose = true;
				break;
			case STATE_SUBCATEGORY:
				// go back from the city list to the province list
				level = STATE_CITY;
				updateTitle(title);
				// getAreaItems is evaluated before selectedIndex is read, so the scroll uses the
				// position it has just computed.
				showItems(getAreaItems(LEVEL_PROVINCE, 1), selectedIndex);
				break;
			default:
				doClose = true;
				break;
			}

			if (doClose) {
				hideMoreList(true);
			}
		}
		return isShowing;
	}

	private void slideIn() {
		// Only animates when hidden, so calling a show method while the panel is open just
		// replaces its content.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ufo_slide_in_from_right));
		}
	}

	public void showMoreList(String title,CptListItem firstSelection,CptListItem secondSelection) {
		this.title = title;
		this.level = STATE_CITY;		
		this.firstSelection=firstSelection;
		this.secondSelection=secondSelection;
		updateTitle(title);
		// Empties the list while provinces load; -1 skips scrolling.
		showItems(null, -1);
		loading = true;
		progressView.setVisibility(View.VISIBLE);
		new ProvinceLoadTask().execute();
		slideIn();
	}

	private void startLoading() {
		loading = true;
		progressView.setVisibility(View.VISIBLE);
		new ProvinceLoadTask().execute();
	}

	public void showMoreList(String title, List<CptListItem> items, int selected) {
		this.title = title;
		this.level = LEVEL_PROVINCE;
		updateTitle(title);
		showItems(items, selected);
		slideIn();
	}

	private void updateTitle(String title) {
		if (confirmBar != null) {
			confirmBar.setConfirmTitle(title);
		}
	}

	private void showItems(List<CptListItem> items, int selected) {
		if (list != null) {
			list.updateList(items);
			if (selected >= 0) {
				list.scrollToPosition(selected);
			}
		}
	}

	public void hideMoreList(boolean animate) {
		if (getVisibility() == View.VISIBLE) {
			progressView.setVisibility(View.GONE);
			// Clearing the flag makes a pending ProvinceLoadTask skip showing its result.
			loading = false;
			if (animate) {
				Animation amination = AnimationUtils.loadAnimation(getContext(),
						R.anim.ufo_slide_out_to_right);
				// With animation, visibility becomes GONE only when animationListener sees the
				// animation end.
				amination.setAnimationListener(animationListener);
				startAnimation(amination);
			} else {
				setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds (or takes from the cache) the province list or the city list of a province,
	 * marks the current selection and stores its position in selectedIndex.
	 * The province list is cached under key 1, a city list under its province code.
	 */
	private List<CptListItem> getAreaItems(int mode, int parentCode) {
		List<CptListItem> items = null;
		items = itemCache.get(parentCode);
		if (items == null) {
			AreaCodeSub[] codes = null;
			AreaCodeSub area = null;
			int itemType;
			Context context = getContext();
			switch (mode) {
			case LEVEL_PROVINCE:
				itemType = 4;
				area = ShopAddressHelper.getInstance(context).getProvince();
				break;
			case LEVEL_CITY:
				itemType = 5;
				area = ShopAddressHelper.getInstance(context).getCity(parentCode);
				break;
			default:
				itemType = 4;
				break;
			}

			if (area != null && area.sub != null) {
				codes = area.sub;
				items = new ArrayList<CptListItem>();
				// Area types 0 and 1 get an "all" row with code -1 ahead of their children; any
				// other type gets just its own row.
				if (area.areaType == 0 || area.areaType == 1) {
					items.add(new FilterStatusEntity(itemType, -1,
							context.getString(R.string.customer_all)));
					for (int i = 0; i < codes.length; i++) {
						AreaCodeSub code = codes[i];
						items.add(new FilterStatusEntity(itemType, code.areaCode, code.areaName));
					}
				} else {
					items.add(new FilterStatusEntity(itemType, area.areaCode, area.areaName));
				}

				// Only built lists are cached, so a missing area is looked up again on the next
				// call.
				itemCache.put(parentCode, items);
			}
		}

		// With no saved selection, selectCode stays -1 and matches the "all" row, so index 0 is
		// selected; a saved code equal to the third row's code makes selectedIndex 2. If several
		// rows match, the last one wins.
		selectedIndex = 0;
		if (items != null) {
			int selectCode = -1;
			switch (mode) {
			case LEVEL_PROVINCE:
				if (firstSelection != null) {
					selectCode = firstSelection.getItemCode();
				}
				break;
			case LEVEL_CITY:
				if (secondSelection != null) {
					selectCode = secondSelection.getItemCode();
				}
				break;
			}

			for (int i = 0; i < items.size(); i++) {
				CptListItem item = items.get(i);
				item.setSelected(item.getItemCode() == selectCode);
				if (item.isSelected()) {
					selectedIndex = i;
				}
			}
		}
		return items;
	}

	/** Loads the province list in the background and shows it if still loading. */
	private class ProvinceLoadTask extends SimpleTask {
		private List<CptListItem> loadProvinces() {
			return getAreaItems(LEVEL_PROVINCE, 1);
		}

		private void applyItems(List<CptListItem> provinces) {
			// Skips showing when the panel was closed in the meantime.
			if (loading && provinces != null) {
				showItems(provinces, selectedIndex);
			}
			loading = false;
			progressView.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground() {
			return loadProvinces();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object r) {
			applyItems((List<CptListItem>) r);
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof CptListItem) {
				boolean finish = true;
				CptListItem item = (CptListItem) tag;
				// The finish flag stays true unless a province opens its city list, so every other
				// pick closes the panel.
				switch (level) {

				case LEVEL_PROVINCE:
					if (listener != null) {
						listener.onMultiChanged(item);
					}
					break;
				case LEVEL_CITY:
					firstSelection = item;
					// Code -1 is the "all" row: report the province choice with no city and close.
					if (item.getItemCode() == -1) {
						secondSelection = null;
						if (listener != null) {
							listener.onMultiChanged(firstSelection, secondSelection);
						}
						break;
					}
					
					// a province was picked: show its cities
					level = STATE_SUBCATEGORY;
					updateTitle(item.getItemText());
					showItems(getAreaItems(LEVEL_CITY, item.getItemCode()), selectedIndex);
					// Keeps the panel open for the city pick.
					finish = false;
					break;
				case STATE_SUBCATEGORY:
					// firstSelection still holds the province picked at stage 1.
					secondSelection = item;
					if (listener != null) {
						listener.onMultiChanged(firstSelection, secondSelection);
					}
					break;
				}
				if (finish) {
					hideMoreList(true);
				}
			}
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the view only after the slide-out has played.
			setVisibility(View.GONE);
		}
	};

}
