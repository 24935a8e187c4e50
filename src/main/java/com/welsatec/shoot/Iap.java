/*
 * Maps a purchase item id to its price, the same price in hundredths, a title and a description,
 * each by its own switch over the same eight ids (1, 2, 6, 8, 20, 31, 48, 49). The lookups share
 * no state, and any other id yields an empty string.
 */
package com.welsatec.shoot;

public class Iap {
	/**
	 * Prices carry one decimal place. Ids 1 and 2 share 2.0, 20 and 31 share 20.0, and 48 and 49
	 * share 30.0.
	 */
	public static String GetPrice(int item) {
		String ret = "";
		switch (item) {
		case 1:
			ret = "2.0";
			break;
		case 2:
			ret = "2.0";
			break;
		case 6:
			ret = "6.0";
			break;
		case 8:
			ret = "8.0";
			break;
		case 20:
			ret = "20.0";
			break;
		case 31:
			ret = "20.0";
			break;
		case 48:
			ret = "30.0";
			break;
		case 49:
			ret = "30.0";
			break;
		}
		return ret;
	}

	/**
	 * Each value is the GetPrice value times 100 as a whole number, so for item 20, 20.0 becomes
	 * 2000.
	 */
	public static String GetPriceByFen(int item) {
		String ret = "";
		switch (item) {
		case 1:
			ret = "200";
			break;
		case 2:
			ret = "200";
			break;
		case 6:
			ret = "600";
			break;
		case 8:
			ret = "800";
			break;
		case 20:
			ret = "2000";
			break;
		case 31:
			ret = "2000";
			break;
		case 48:
			ret = "3000";
			break;
		case 49:
			ret = "3000";
			break;
		}
		return ret;
	}

	public static String GetTitle(int item) {
		String ret = "";
		switch (item) {
		case 1:
			ret = "基地复活";
			break;
		case 2:
			ret = "20颗水晶";
			break;
		case 6:
			ret = "80000金币";
			break;
		case 8:
			ret = "100颗水晶";
			break;
		case 20:
			ret = "240颗水晶";
			break;
		case 31:
			ret = "闯关大礼包";
			break;
		case 48:
			ret = "800000金币";
			break;
		case 49:
			ret = "500颗水晶";
			break;
		}
		return ret;
	}

	/**
	 * Returns exactly the same text as GetTitle for every id.
	 */
	public static String GetDesc(int item) {
		String ret = "";
		switch (item) {
		case 1:
			ret = "基地复活";
			break;
		case 2:
			ret = "20颗水晶";
			break;
		case 6:
			ret = "80000金币";
			break;
		case 8:
			ret = "100颗水晶";
			break;
		case 20:
			ret = "240颗水晶";
			break;
		case 31:
			ret = "闯关大礼包";
			break;
		case 48:
			ret = "800000金币";
			break;
		case 49:
			ret = "500颗水晶";
			break;
		}
		return ret;
	}
}
