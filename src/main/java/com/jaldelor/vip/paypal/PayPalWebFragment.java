/*
 * Shows a web page and watches link loads on the two payments domains, turning a final path
 * segment of "paypaldecline" or "paypalthankyou" into a call on the hosting context, which must
 * implement PayPalHandler. Matching links are consumed and all others get the default handling.
 */
package com.jaldelor.vip.paypal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldelor.common.ui.WebViewFragment;

import java.util.List;

public class PayPalWebFragment extends WebViewFragment {
	private PayPalHandler paypalHandler;

	public interface PayPalHandler {
		public void onPayPalDecline();
		public void onPayPalThankYou();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Casting at attach time makes a host without the interface fail at once with a readable
		// message.
		try {
			paypalHandler = (PayPalHandler) context;
		} catch (ClassCastException cce) {
			throw new ClassCastException(context.toString()
					+ " must implement PayPalHandler");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);

		getWebView().setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				List<String> segments = uri.getPathSegments();
				String host = uri.getHost();

				if (host != null && (isHostInDomain(host, "payments.example")
						|| isHostInDomain(host, "payments-us.example"))) {
					// Only the last path segment is compared, ignoring case, so
					// ".../checkout/PayPalThankYou" matches; returning true stops the WebView from
					// loading that page.
					if (segments.size() > 0
							&& segments.get(segments.size() - 1)
									.equalsIgnoreCase("paypaldecline")) {
						paypalHandler.onPayPalDecline();
						return true;
					} else if (segments.size() > 0
							&& segments.get(segments.size() - 1)
									.equalsIgnoreCase("paypalthankyou")) {
						paypalHandler.onPayPalThankYou();
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		return view;
	}

	private static boolean isHostInDomain(String host, String domain) {
		// The leading dot keeps look-alike hosts out: "a.payments.example" matches
		// "payments.example", but "xpayments.example" does not.
		return host.equals(domain) || host.endsWith("." + domain);
	}
}
