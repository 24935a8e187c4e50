/*
 * Plain mutable statics that UpmpService reads at each call. Nothing checks them, so a field left
 * unset reaches its use as null.
 */
package com.welsatec.unionpay.conf;

/** UnionPay (UPMP) merchant settings; GameActivity fills them from the engine at start. */
public class UpmpConfig {
	public static String VERSION;
	public static String CHARSET;
	public static String TRADE_URL;
	public static String QUERY_URL;
	public static String MER_ID;
	public static String MER_BACK_END_URL;
	public static String MER_FRONT_END_URL;
	public static String SIGN_TYPE;
	public static String SECURITY_KEY;
}
