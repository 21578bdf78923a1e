package com.baidu.clouda.mobile.component.calendar;

/**
 * 日期选择
 */
public class CalendarSelector {
	// 当前日期
	private CalendarDate currentDate;
	
	// 当前选择的开始日期
	private CalendarDate beginDate;
	
	// 当前选择的结束日期
	private CalendarDate endDate;

	/**
	 * 更新当前日期
	 */
	public void updateCurrentDate() {
		// This is read as the page to show when nothing is selected.
		currentDate = new CalendarDate(System.currentTimeMillis());
	}
	
	/**
	 * 清空当前选择的日期
	 */
	public void clear() {
		beginDate = null;
		endDate = null;
	}
	
	/**
	 * 选择一个日期,如果已经选择了开始日期,同时选择了结束日期,那么重置当前日期
	 * 
	 * @param date 日期
	 */
	public void selectDate(CalendarDate date) {
		if (date != null) {
			// 如果已经选择了开始日期和结束日期,那么新选择的日期重选
			if (beginDate != null && endDate != null) {
				// A third selection drops the complete range and starts a new one.
				clear();
			}
			
			// 选择的日期
			// 如果当前尚未选择开始日期,那么选择开始日期
			if (beginDate == null) {
				beginDate = date;
			}
			// 否则选择结束日期
			else if (endDate == null) {
				// This keeps begin at or before end. An equal time gives a one-day range.
				if (beginDate.getTime() > date.getTime()) {
					// 调换开始日期位置
					endDate = beginDate;
					
					// 设置新的开始日期
					beginDate = date;
				}
				else {
					endDate = date;
				}
			}
		}
	}

	/**
	 * 获取选择的开始日期
	 * 
	 * @return the beginDate
	 */
	public CalendarDate getBeginDate() {
		return beginDate;
	}

	/**
	 * 获取选择的结束日期
	 * 
	 * @return the endDate
	 */
	public CalendarDate getEndDate() {
		return endDate;
	}

	/**
	 * 获取当前日期
	 * 
	 * @return the currentDate
	 */
	public CalendarDate getCurrentDate() {
		return currentDate;
	}
}
