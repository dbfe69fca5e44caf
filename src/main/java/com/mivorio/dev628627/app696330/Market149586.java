/*
 * Opens the store page for the address held in the Market149586_sublink string resource and
 * records analytics events for it. MarketLinks decides which of three store branches runs, and
 * each branch builds its own app address plus a web address. Screen tracking at the end runs after
 * every branch.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.widget.Toast;

public class Market149586
{
	public void runIntent(Context context)
	{
		String link = context.getApplicationContext().getResources().getString(R.string.Market149586_sublink);
		if (MarketLinks.isAmazon())
		{
			// An empty result means no id could be taken from the link, so the user gets a toast
			// and no store is opened.
			String asin = MarketLinks.getAmazonId(link);
			if (asin.length() > 0)
			{
				String uri = "amzn://apps/" + asin;
				MarketLinks.openLink(context, uri, "http://www.amazon.com/gp/mas/dl/" + asin);
				Analytics.sendEvent("Market", uri, null);
				Analytics.trackFlurryEvent("Market", "Amazon", null);
				Analytics.pingStubAlt();
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketLinks.isSamsung())
		{
			String samsung = MarketLinks.getSamsungId(context, link);
			// When no id is found this branch does nothing, with no toast; only the screen
			// tracking below still runs.
			if (samsung != null && !samsung.equals(""))
			{
				MarketLinks.openLink(context, samsung, samsung);
				Analytics.sendEvent("Market", samsung, null);
				Analytics.trackFlurryEvent("Market", "Samsung Apps", null);
				Analytics.pingStubAlt();
			}
		}
		else
		{
			String uri = "market://" + link;
			String click;
			if (link.startsWith("details?") || link.startsWith("developer?"))
			{
				click = "http://play.google.com/store/apps/" + link;
			}
			else if (link.startsWith("dev?"))
			{
				click = "https://play.google.com/store/apps/" + link;
			}
			else
			{
				click = "http://play.google.com/store/" + link;
			}
			MarketLinks.openLink(context, uri, click);
			Analytics.sendEvent("Market", uri, null);
			Analytics.trackFlurryEvent("Market", "Google Play", null);
			Analytics.pingStubAlt();
		}
		// Reached from every branch, including the toast case and the Samsung case with no id.
		Analytics.trackFlurryScreen("Market");
		Analytics.pingStub();
	}
}
