/*
 * Packs a Wo payment request for one item into an Intent aimed at UnicomWoOpenPaymentMainActivity;
 * Pay only builds the Intent, so the caller must start the activity.
 */
package com.welsatec.isp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welsatec.shoot.Iap;
import com.unicom.woopensmspayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopensmspayment.utiltools.DataTool;

public class UnicomPay {
	/**
	 * 开发者的应用ID
	 */
	private String appId = "YOUR_WO_APP_ID";

	/**
	 * 应用标题
	 */
	private String appName = "3D僵尸战争";

	/**
	 * 订购方公司名称
	 */
	private String company = "示例公司";

	/**
	 * 开发者的客服号码
	 */
	private String developerServicePhone = "000-00000000";

	public Intent Pay(int iapid, Context context)
	{
		Intent intent = new Intent(context, UnicomWoOpenPaymentMainActivity.class);
		Bundle b = GetBundle(iapid);
		intent.putExtras(b);
		return intent;
	}
	
	public Bundle GetBundle(int iapid) {
		// A new UUID on each call gives every request its own trade id.
		String cpTradeId = DataTool.getUUID();

		Bundle bundle = new Bundle();
		bundle.putString("appId", appId);
		// The item number goes to IspInfo and Iap unchanged, with none of the above-100 mapping
		// that AlipayDelegate.Pay does; an item without a Wo code gets an empty productId.
		bundle.putString("productId", IspInfo.GetOrderIdWo(iapid));
		bundle.putString("money", Iap.GetPrice(iapid));
		bundle.putString("cpTradeId", cpTradeId);
		bundle.putString("appName", appName);
		bundle.putString("company", company);
		bundle.putString("product", Iap.GetDesc(iapid));
		bundle.putString("developerServicePhone", developerServicePhone);
		return bundle;
	}
}
