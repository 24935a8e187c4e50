/*
 * Produces order numbers from the time captured when the object is built plus a random four-digit
 * number; every call on one instance reuses that same captured time.
 */
package com.welsatec.alipay;

import java.util.Calendar;

public class OrderHelper {
	public Calendar cal = Calendar.getInstance();
	private Integer year = cal.get(Calendar.YEAR);
	private Integer day = cal.get(Calendar.DATE);
	private Integer month = cal.get(Calendar.MONTH) + 1;
	private Integer hour = cal.get(Calendar.HOUR_OF_DAY);
	private Integer minute = cal.get(Calendar.MINUTE);
	private Integer second = cal.get(Calendar.SECOND);

	public String getOrderNumForAlipay() {

		StringBuffer currentDate = new StringBuffer(year.toString())
				.append(month.toString()).append(day).append(hour)
				.append(minute).append(getRandomNum());
		return currentDate.toString();
	}

	/**
	 * Returns the time digits again followed by 1000 to 9999, so getOrderNumForAlipay holds the
	 * time twice; no part is zero-padded.
	 */
	public String getRandomNum() {
		String strTime = new StringBuilder(year.toString())
				.append(month).append(day).append(hour).append(minute)
				.toString();
		String strRan = new StringBuilder(strTime).append(Math.round(Math.random() * 8999 + 1000)).toString();
		return strRan;
	}

}
