// Stand-in for Unicom's WO SMS payment SDK, which no registry serves: the payment page ends unpaid
// (result 1), unless a test's own call to payNext() pays the next order (result 0).
package com.unicom.woopensmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnicomWoOpenPaymentMainActivity extends Activity {
	private static boolean sPayNext;

	public static void payNext() {
		sPayNext = true;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent().putExtra("result", sPayNext ? 0 : 1);
		if (!sPayNext) result.putExtra("errorstr", "not paid: " + getIntent().getStringExtra("productId"));
		sPayNext = false;
		setResult(RESULT_OK, result);
		finish();
	}
}
