// Stand-in for the app protection library com.secneo.mmb, which no registry serves: does nothing.
package com.secneo.mmb;

import android.app.Application;

public class Helper {
	public static void install(Application application) {
	}
}
