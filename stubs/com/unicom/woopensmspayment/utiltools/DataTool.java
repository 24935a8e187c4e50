// Stand-in for Unicom's WO SMS payment SDK, which no registry serves: a fresh trade id.
package com.unicom.woopensmspayment.utiltools;

import java.util.UUID;

public class DataTool {
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
