/*
 * Loads the "url" argument straight into a JavaScript-enabled WebView and drives a progress bar
 * from the page's load progress, hiding it at 100. The loaded flag is set when the view is created
 * and cleared in onDestroyView, so getWebView returns the WebView only while the fragment has a
 * view. The WebView is destroyed with the view, and onDestroy destroys it if it is still there.
 */
package com.jaldelor.common.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jaldelor.imaging.LayoutIds;
import com.jaldelor.imaging.ViewIds;

/**
 * Utility {@link Fragment} to display content from web host
 */
public class WebViewFragment extends Fragment {

	private WebView webView;
	private String url;
	private boolean loaded;

	protected ProgressBar progressBar;

	@Override
	public void onDestroy() {
		if (webView != null) {
			this.webView.destroy();
			this.webView = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Cleared first, so getWebView returns null once the view is going away.
		loaded = false;
		if (webView != null) {
			this.webView.destroy();
			this.webView = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();

		webView.onPause();
	}

	@Override
	public void onResume() {
		webView.onResume();

		super.onResume();
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(LayoutIds.fragment_webview, container, false);
		this.webView = (WebView) ret.findViewById(ViewIds.webview);
		this.progressBar = (ProgressBar) ret.findViewById(ViewIds.progress);

		// Example: progress 40 shows the bar at 40; progress 100 makes it invisible while it keeps
		// its layout space.
		this.webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				WebViewFragment.this.progressBar.setProgress(newProgress);

				if (newProgress >= 100) {
					WebViewFragment.this.progressBar
							.setVisibility(View.INVISIBLE);
				} else {
					WebViewFragment.this.progressBar
							.setVisibility(View.VISIBLE);
				}
			}

		});
		
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.url = this.getArguments().getString("url");
		this.webView.loadUrl(this.url);
		
		this.loaded = true;

		return ret;
	}

	/**
	 * Gets the {@link WebView} if the data has been loaded into view.  
	 * 
	 * @return {@link WebView} or <code>null</code>
	 */
	public WebView getWebView() {
		return this.loaded ? this.webView : null;
	}

}
