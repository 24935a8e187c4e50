/*
 * Drives one purchase at a time through the mm.purchasesdk Purchase singleton and turns its
 * callbacks into g.f reports. StartIap records the item in mIapName and places the order only
 * after onInitFinish has set mInit. onBillingFinish reports success with g.i(7) or failure with
 * g.i(8), dismisses the activity's progress dialog and clears mIapName so the next purchase can
 * start. The constructor casts its context, so it must be a GameActivity.
 */
package com.welsatec.isp;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.welsatec.shoot.GameActivity;
import com.welsatec.shoot.g;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "SmsIAPListener";
	private GameActivity context;
	private IAPHandler iapHandler;
	private boolean mInit = false;
	/**
	 * Item of the purchase in progress; 0 means none is pending.
	 */
	private int mIapName = 0;

	public IAPListener(Context context, IAPHandler messageHandler) {
		this.context = (GameActivity) context;
		this.iapHandler = messageHandler;
	}

	public void StartIap(Context pcontext, int iapname) {
		// While a purchase is pending, no new order is placed and g.f gets g.i(8) for the pending
		// item, not for iapname.
		if (mIapName > 0) {
			g.f(mIapName, g.i(8));
		} else {
			mIapName = iapname;
			if (mInit) {
				try {
					Purchase.getInstance().order(pcontext,
							IspInfo.GetOrderIdMMSms(mIapName), 1, "0", false,
							this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else{
				// Before init has finished the order is refused at once and mIapName reset, so
				// later calls are not blocked.
				g.f(mIapName, g.i(8));
				mIapName = 0;
				Toast.makeText(pcontext, "网络异常，请稍微再试。", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBillingFinish(String code, HashMap<String, Object> arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);

		// Any of these three codes counts as success; the extra fields only enrich the text
		// printed below.
		if ("1030000".equalsIgnoreCase(code) || "1020000".equalsIgnoreCase(code) || "1090003".equalsIgnoreCase(code)) {
			g.f(mIapName, g.i(7));
			if (arg1 != null) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",tradeID:" + tradeID;
				}
				String ordertype = (String) arg1.get("OrderType");
				if (ordertype != null && ordertype.trim().length() != 0) {
					result += ",ORDERTYPE:" + ordertype;
				}
			}
		} else {
			g.f(mIapName, g.i(8));
			result = "订购结果：" + Purchase.getReason(code);
		}
		context.dismissProgressDialog();
		
		System.out.println(result);
		mIapName = 0;
	}

	@Override
	public void onQueryFinish(String code, HashMap<String, Object> arg1) {
	}

	@Override
	public void onUnsubscribeFinish(String code) {
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onInitFinish(String code) {
		// Set whatever code arrives, so StartIap will order after any init callback.
		mInit = true;
		Log.d(TAG, "Init finish, status code = " + code);
	}
}
