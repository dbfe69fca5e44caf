/*
 * Opens this app's configured store link in the store that MarketLinks detects: Amazon, Samsung
 * or, by default, Google Play, and then records analytics events. Each branch builds an app URI
 * and a web URL from the sublink resource and passes both to openLink.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.widget.Toast;

public class Market149585 {

	public void runIntent(Context context) {
		String market_sublink = context.getApplicationContext().getResources().getString(R.string.Market149585_sublink);
		if (MarketLinks.isAmazon()) {
			String amazonPackage = MarketLinks.getAmazonId(market_sublink);
			// An empty Amazon id shows a toast instead of opening a link.
			if (amazonPackage.length() > 0) {
				String market_id = "amzn://apps/" + amazonPackage,
					market_url = "http://www.amazon.com/gp/mas/dl/" + amazonPackage;
				MarketLinks.openLink(context, market_id, market_url);
				Analytics.sendEvent("Market", market_id, null);
				Analytics.trackFlurryEvent("Market", "Amazon", null);
				Analytics.pingStubAlt();
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (MarketLinks.isSamsung()) {
			String market_id = MarketLinks.getSamsungId(context, market_sublink);
			// A null or empty Samsung id opens nothing and shows no message.
			if (market_id != null && !market_id.equals("")) {
				MarketLinks.openLink(context, market_id, market_id);
				Analytics.sendEvent("Market", market_id, null);
				Analytics.trackFlurryEvent("Market", "Samsung Apps", null);
				Analytics.pingStubAlt();
			}
		} else {
			String market_id = "market://" + market_sublink, market_url;
			// The sublink prefix chooses the web URL. For example, details?id=x is appended after
			// the store's apps path, dev? uses https, and any other sublink goes under the store
			// root.
			if (market_sublink.startsWith("details?") || market_sublink.startsWith("developer?")) {
				market_url = "http://play.google.com/store/apps/" + market_sublink;
			} else if (market_sublink.startsWith("dev?")) {
				market_url = "https://play.google.com/store/apps/" + market_sublink;
			} else {
				market_url = "http://play.google.com/store/" + market_sublink;
			}
			MarketLinks.openLink(context, market_id, market_url);
			Analytics.sendEvent("Market", market_id, null);
			Analytics.trackFlurryEvent("Market", "Google Play", null);
			Analytics.pingStubAlt();
		}
		// Recorded on every path, including the toast case and the silent Samsung case.
		Analytics.trackFlurryScreen("Market");
		Analytics.pingStub();
	}
}
