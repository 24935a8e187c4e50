// Stand-in for Unicom's WO SMS payment SDK, which no registry serves: its request code.
package com.unicom.woopensmspayment.utiltools;

public class ResourceTool {
	public static final int SDK_DATA_REQ = 1001;
}
