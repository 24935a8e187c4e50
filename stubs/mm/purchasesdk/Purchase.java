// Stand-in for China Mobile's MM billing SDK, which no registry serves: every order ends unpaid,
// unless a test's own call to payNext() pays the next one. Answers come on the main thread.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	public static final String INIT_OK = "100";
	public static final String BILL_OK = "1030000";
	public static final String BILL_CANCELLED = "401";

	private static final Purchase sInstance = new Purchase();
	private static boolean sPayNext;

	public static Purchase getInstance() {
		return sInstance;
	}

	public static void payNext() {
		sPayNext = true;
	}

	public static String getReason(String code) {
		switch (code) {
		case INIT_OK: return "initialised";
		case BILL_OK: return "paid";
		case BILL_CANCELLED: return "cancelled, not paid";
		default: return "unknown code " + code;
		}
	}

	/**
	 * Keeps nothing in this stub, whereas the MM SDK takes the app id and key that it needs for
	 * init and orders.
	 */
	public void setAppInfo(String appId, String appKey, int skin) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String paycode, int count, String tradeId, boolean multi, final OnPurchaseListener listener) {
		Log.i("mm", "order " + paycode);
		final HashMap<String, Object> result = new HashMap<String, Object>();
		final String code = sPayNext ? BILL_OK : BILL_CANCELLED;
		if (sPayNext) {
			result.put("OrderId", UUID.randomUUID().toString());
			result.put("Paycode", paycode);
		}
		sPayNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}
}
