/*
 * Binds the handler to the context's main looper, so messages posted to it run on the UI thread.
 */
package com.welsatec.isp;

import android.content.Context;
import android.os.Handler;

/** The main-thread Handler that IAPListener is handed for MM billing. */
public class IAPHandler extends Handler {
	public IAPHandler(Context context) {
		super(context.getMainLooper());
	}
}
