// Stand-in for Alipay's payment SDK, which no registry serves: logs each order under tag "alipay" and
// answers resultStatus 6001 (not paid), unless a test's own call to payNext() pays the next one (9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AliPay {
	private static final int RQF_PAY = 1;
	private static boolean sPayNext;
	private final Handler mHandler;

	public AliPay(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public static void payNext() {
		sPayNext = true;
	}

	public String pay(String orderInfo) {
		Log.i("alipay", "pay " + orderInfo);
		String reply = sPayNext ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={not paid};result={}";
		sPayNext = false;
		mHandler.sendMessage(mHandler.obtainMessage(RQF_PAY, reply));
		return reply;
	}
}
