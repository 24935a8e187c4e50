// Stand-in for China Mobile's MM billing SDK, which no registry serves: the callbacks it makes.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBillingFinish(String code, HashMap<String, Object> result);

	void onQueryFinish(String code, HashMap<String, Object> result);

	void onUnsubscribeFinish(String code);

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onInitFinish(String code);
}
