// Stand-in for UnionPay's payment plug-in, which no registry serves: starts its pay page.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
