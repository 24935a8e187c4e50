// Stand-in for China Mobile's analytics SDK, which no registry serves: logs under tag "analytics".
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
	public static void onPause(Context context) {
		Log.i("analytics", "MobileAgent.onPause");
	}

	public static void onResume(Context context) {
		Log.i("analytics", "MobileAgent.onResume");
	}
}
