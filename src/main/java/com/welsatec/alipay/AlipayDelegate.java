/*
 * Builds a signed Alipay order string for a game item, runs the payment on a worker thread, then
 * reports the outcome for the item through g.f. Pay quotes each key="value" field, signs that text
 * with Rsa.sign, appends the signature and hands the string to AliPay. mHandler is given to the
 * SDK and only logs what it receives.
 */
package com.welsatec.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.welsatec.shoot.Iap;
import com.welsatec.shoot.g;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AlipayDelegate {
	private static final String TAG = "AlipayDelegate";
	
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	/**
	 * Both message kinds are only logged; the outcome that decides the report comes from pay's
	 * return value in Pay.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				Log.d(TAG, "alipay result: " + result.getResult());
			}
				break;
			default:
				break;
			}
		};
	};
	
	public static String GetPublicKey(){
		return g.i(3);
	}
	
	/**
	 * Builds the out trade number from the channel, the current time and a
	 * random suffix.
	 */
	private static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		// Yields the channel, a dash, ten MMddHHmmss digits, then nextInt() % 1000 appended as
		// text.
		key = g.channel + "-" + key + r.nextInt() % 1000;
		return key;
	}

	public static void Pay(final Activity context, final int item) {
		// items above 100 map to the same product as item - 100
		int baseItem = item > 100 ? item - 100 : item;

		new OrderHelper();
		String partner = g.i(0);
		String outTradeNo = getOutTradeNo();
		// For example, item 106 takes the title, description and price of item 6, but the thread
		// below still reports 106.
		String subject = Iap.GetTitle(baseItem);
		String body = Iap.GetDesc(baseItem);
		String ext_info = ";" + g.channel + ";";
		// ext_info lands inside the body quotes, so body becomes the description followed by
		// ;channel;.
		String info = "partner=\"" + partner + "\"&out_trade_no=\""
				+ outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ ext_info + "\"&total_fee=\"" + Iap.GetPrice(baseItem)
				+ "\"&notify_url=\"" + URLEncoder.encode(g.i(5)) + "\"&service=\""
				+ "mobile.securitypay.pay"
				+ "\"&_input_charset=\"UTF-8\"&return_url=\""
				+ URLEncoder.encode("http://m.alipay.com") + "\""
				+ "&payment_type=\"1\"&seller_id=\"" + g.i(1)
				+ "\"&it_b_pay=\"1m\"&extra_common_param=\""
				+ "123_00000000000000000000" + "\"";

		// The signature covers every field built so far, so sign and sign_type are appended only
		// after signing; it is URL-encoded before being quoted in.
		String sign = Rsa.sign(info, g.i(2));
		sign = URLEncoder.encode(sign);
		info += "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
		final String orderInfo = info;
		new Thread() {
			@Override
			public void run() {
				AliPay alipay = new AliPay(context, mHandler);

				String result = alipay.pay(orderInfo);

				Result resultobj = new Result(result);
				// A result state equal to g.i(9) reports g.i(7) for the original item, anything
				// else g.i(8); g.f runs on this worker thread.
				if (resultobj.getResultState().equals(g.i(9)))
					g.f(item, g.i(7));
				else
					g.f(item, g.i(8));
			}
		}.start();

	}
}
