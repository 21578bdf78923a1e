/*
 * Displays a month-by-month calendar in a ViewPager and turns day taps into a begin/end selection.
 * The inner adapter builds a CalendarMonthView for position (year - minYear) * 12 + month and
 * keeps it in an LRU cache keyed by year and month. Day cells report to the shared clickListener,
 * which feeds the CalendarSelector, informs the controller and asks the adapter to rebuild pages.
 * setController must come first: the adapter has zero pages until it holds positive year bounds,
 * and updateSelectedDate only moves the pager once a controller is set.
 */
package com.baidu.clouda.mobile.component.calendar;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 日历选择视图
 */
public class CalendarPickerView extends FrameLayout {
	private static final int MONTHS_PER_YEAR = 12;

	// 上一月按钮
	@ViewInject(R.id.calendarPrev)
	private View prevButton;
	
	// 下一月按钮
	@ViewInject(R.id.calendarNext)
	private View nextButton;
	
	// 月份页面
	@ViewInject(R.id.calendarPager)
	private ViewPager pager;
	
	// 月份适配器
	private CalendarAdapter adapter;
	
	// 日历选择器
	private CalendarSelector selector = new CalendarSelector();
	
	// 日历控制器
	private CalendarController controller;
	
	// 点击监听器
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// 视图
			int id = view.getId();
			switch (id) {
				case R.id.calendarPrev:
					// 上一月
					if (pager != null) {
						// Moves one page with animation; ViewPager clamps out-of-range positions,
						// so at the first or last month the press has no effect.
						int current = pager.getCurrentItem();
						current--;
						pager.setCurrentItem(current, true);
					}
					break;
				case R.id.calendarNext: {
					// 下一月
					if (pager != null) {
						int current = pager.getCurrentItem();
						current++;
						pager.setCurrentItem(current, true);
					}
					break;
				}
				// Anything else here comes from a month view given this listener; only a view
				// tagged with a CalendarDate that reports isNormalDate changes the selection.
				default: {
					// 非顶部
					Object tag = view.getTag();
					if (tag instanceof CalendarDate && ((CalendarDate) tag).isNormalDate()) {
						CalendarDate date = (CalendarDate)tag;
						
						// 选择对应的日期
						selector.selectDate(date);
						
						// 更新日期区间
						if (controller != null) {
							// From an empty selection, a first tap leaves only a begin date and a
							// second fills the end in order; e.g. tapping the 20th then the 5th
							// gives begin 5th and end 20th, and a third tap starts over.
							CalendarDate beginDate = selector.getBeginDate();
							CalendarDate endDate = selector.getEndDate();
							
							// 选择了一个日期区间
							if (beginDate != null && endDate != null) {
								controller.onDateRangeSelected(beginDate.getTime(), endDate.getTime());
							}
							// 否则选择单个日期
							else if (beginDate != null) {
								controller.onDayOfMonthSelected(beginDate.getTime());
							}
						}
						
						// 更新视图
						if (adapter != null) {
							// With getItemPosition returning POSITION_NONE, this refresh makes the
							// pager rebuild its pages, which is how the new selection gets drawn.
							adapter.updateSelector(selector);
						}
					}
					break;
				}
			}
		}
	};
	
	public CalendarPickerView(Context context) {
		super(context);
		
		// 初始化视图
		initView(context);
	}
	
	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初始化视图
		initView(context);
	}
	
	public CalendarPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// 初始化视图
		initView(context);
	}
	
	/**
	 * 初始化视图
	 * 
	 * @param context 上下文
	 */
	private void initView(Context context) {
		// The layout is inflated into this FrameLayout itself, so ViewUtils.inject(this) can then
		// find the buttons and pager among its children.
		LayoutInflater.from(context).inflate(
				R.layout.widget_calendar_picker, this);
		
		// 注入视图
		ViewUtils.inject(this);
		
		// 设置点击事件监听器
		if (prevButton != null) {
			prevButton.setOnClickListener(clickListener);
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(clickListener);
		}
		
		// 初始化页面适配器
		if (pager != null) {
			// The adapter starts with zero years and so zero pages until setController supplies
			// the bounds.
			adapter = new CalendarAdapter();
			pager.setAdapter(adapter);
		}
	}
	
	/**
	 * 设置控制器
	 * 
	 * @param controller 日历控制器
	 */
	public void setController(CalendarController controller) {
		this.controller = controller;
		
		// 当前年限
		if (adapter != null) {
			adapter.updateController(controller);
		}
	}
	
	/**
	 * 更新选择日期,如果选择了一个日期,那么起始日期为该日期,如果两个日期都选择了,那么起始日期总是小于或者等于结束日期
	 * 
	 * @param beginMillis 起始日期,毫秒
	 * @param endMillis 结束日期,毫秒
	 */
	public void updateSelectedDate(long beginMillis, long endMillis) {
		if (selector != null) {
			// 清除当前选择
			selector.clear();
			
			// 选择起始日期
			if (beginMillis > 0) {
				// Two selectDate calls reuse the selector's ordering: if endMillis is earlier the
				// two are swapped, and a non-positive value is skipped, leaving one or no date.
				selector.selectDate(new CalendarDate(beginMillis));
			}
			
			// 选择结束日期
			if (endMillis > 0) {
				selector.selectDate(new CalendarDate(endMillis));
			}
			
			// 更新当前日期
			selector.updateCurrentDate();
			
			// 更新选择
			if (adapter != null) {
				adapter.updateSelector(selector);
			}
			
			// 修改当前的日期页面
			if (pager != null && controller != null) {
				// Jumps without animation to the month of the begin date, or of today when nothing
				// is selected; skipped without a controller because the position needs its min
				// year.
				pager.setCurrentItem(getInitialPosition());
			}
		}
	}
	
	/**
	 * 获取当前应该选择的页面
	 * 
	 * @return 页面位置
	 */
	private int getInitialPosition() {
		int position = 0;
		if (selector != null && controller != null) {
			// 起始日期
			CalendarDate beginDate = selector.getBeginDate();
			
			// 选择当前日期
			if (beginDate == null) {
				beginDate = selector.getCurrentDate();
			}
			
			if (beginDate != null) {
				// Position counts months from the min year, matching getItem's split; e.g. with
				// min year 1915, year 1917 and month 3 give 2 * 12 + 3 = 27, and getItem(27)
				// yields 1917 and 3 again.
				int year = beginDate.getYear();
				int month = beginDate.getMonth();
				
				// 月偏移
				position = (year - controller.getMinYear()) * MONTHS_PER_YEAR + month;
			}
		}
		
		return position;
	}
	
	/**
	 * 日历月视图适配器
	 */
	public class CalendarAdapter extends PagerAdapter {
		/**
		 * At most 20 month views are kept; older ones leave the cache and are rebuilt on a later
		 * visit.
		 */
		private static final int CACHE_SIZE = 20;
		
		// 控制器设置的年限
		private int minYear;
		private int maxYear;
		
		// 月视图缓存
		private LruCache<String, CalendarMonthView> monthViewCache = 
				new LruCache<String, CalendarMonthView>(CACHE_SIZE);
		
		/**
		 * 获取月视图在缓存中的键
		 * 
		 * @param year 年
		 * @param month 月
		 * @return 缓存键
		 */
		private String monthKey(int year, int month) {
			return year + ":" + month;
		}

		/**
		 * 更新选择
		 * 
		 * @param selector 日历选择器
		 */
		public void updateSelector(CalendarSelector selector) {
			// Pages read the outer selector field when rebuilt, so only a refresh is needed here.
			notifyDataSetChanged();
		}
		
		/**
		 * 更新日期控制器
		 * 
		 * @param controller 日历控制器
		 */
		public void updateController(CalendarController controller) {
			if (controller != null) {
				minYear = controller.getMinYear();
				maxYear = controller.getMaxYear();
			}
			else {
				minYear = 0;
				maxYear = 0;
			}
			notifyDataSetChanged();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Both bounds must be positive; with 1915 and 2115 this gives (2115 - 1915 + 1) * 12 =
			// 2412 pages.
			if (minYear > 0 && maxYear > 0) {
				return (maxYear - minYear + 1) * MONTHS_PER_YEAR;
			}
			return 0;
		}
		
		/**
		 * 从缓存取出月视图
		 * 
		 * @param key 缓存键
		 * @return 月视图
		 */
		private CalendarMonthView getCachedMonthView(String key) {
			return monthViewCache.get(key);
		}
		
		/**
		 * 缓存月视图
		 * 
		 * @param key 缓存键
		 * @param monthView 月视图
		 */
		private void cacheMonthView(String key, CalendarMonthView monthView) {
			 monthViewCache.put(key, monthView);
		}
		
		/**
		 * 根据月偏移获取月视图
		 * 
		 * @param position 月偏移
		 * @return 月视图
		 */
		public View getItem(int position, View convertView, ViewGroup parent) {
			// 偏移
			int year = minYear + (position / MONTHS_PER_YEAR);
			int month = position % MONTHS_PER_YEAR;
			
			// 拼装月视图索引
			String key = year + ":" + month;
			
			// 从缓存取出
			CalendarMonthView monthView = monthViewCache.get(key);
			// A cache miss builds and fills a new month view and wires it to the shared click
			// listener; a hit keeps its month and only refreshes the selection shown.
			if (monthView == null) {
				// 新建月视图
				monthView = new CalendarMonthView(getContext());
				monthViewCache.put(key, monthView);
				
				// 添加监听器
				monthView.setOnClickListener(clickListener);
				
				// 更新日期
				monthView.updateMonth(year, month, selector);
			}
			else {
				// 切换选择
				monthView.updateMonth(selector);
			}
			
			return monthView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View)object;
			if (view != null) {
				container.removeView(view);
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes each notifyDataSetChanged destroy and
			// re-instantiate the visible pages, which come back from the cache.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getItem(position, null, container);
			if (view != null) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				container.addView(view, params);
			}
			
			// The view itself is the page key, which isViewFromObject compares by identity.
			return view;
		}
	}
}
