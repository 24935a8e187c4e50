// Stand-in for UnionPay's payment plug-in, which no registry serves: the pay page ends with
// pay_result "cancel", unless a test's own call to payNext() pays the next one ("success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean sPayNext;

	public static void payNext() {
		sPayNext = true;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", sPayNext ? "success" : "cancel"));
		sPayNext = false;
		finish();
	}
}
