/*
 * Drives the VIP billing screen. On resume it either shows a coming-soon button or, when billing
 * is enabled, chains requests: access status, then subscription status, then the product list,
 * whose items become price point buttons. Tapping one posts a purchase or a subscription; a 303 or
 * 307 reply hands its Location to the PayPal web activity, whose result returns through
 * onActivityResult. Every request carries the "VIP" tag, and the callbacks switch among the
 * loading, price point and subscribed sections and the unsubscribe and coming-soon buttons.
 */
package com.jaldelor.vip.paypal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.PricePoint;
import com.jaldelor.api.ProductsResult;
import com.jaldelor.api.ProductsVolleyRequest;
import com.jaldelor.api.PurchaseRequest;
import com.jaldelor.api.PurchaseResult;
import com.jaldelor.api.PurchaseVolleyRequest;
import com.jaldelor.api.SubscriptionRequest;
import com.jaldelor.api.SubscriptionStatus;
import com.jaldelor.api.SubscriptionVolleyRequest;
import com.jaldelor.api.VipAccessRequest;
import com.jaldelor.api.VipAccessResult;
import com.jaldelor.api.VipAccessVolleyRequest;
import com.jaldelor.api.VipRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.error.ErrorSource;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.config.GtmValueHandler;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.vip.activity.PayPalWeb;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipFragment extends Fragment  {
	private ProgressBar loadingProgress;

	private LinearLayout pricePointContainer;
	private LinearLayout subscribedContainer;
	private Button comingSoonButton;

	private Button unsubscribeButton;

	private TitleChanger titleChanger;

	/**
	 * Holds the last rendered products; renderPricePoints clears and refills it, and each button's
	 * tag holds one entry.
	 */
	private List<PricePoint> pricePoints = new ArrayList<PricePoint>();

	/**
	 * Ties onActivityResult back to the PayPal web activity started from the billing error
	 * handler.
	 */
	private static final int GET_PAYPAL_PAYMENT_REQUEST_CODE = 9009;

	/**
	 * Set from the access response before subscription status is requested; the status callbacks
	 * branch on it.
	 */
	private boolean hasAccess = false;

	/**
	 * Counts calls to fetchPricePoints, including retries and followed redirects; nothing in this
	 * class resets it, so at most two product requests are sent per fragment instance.
	 */
	private int fetchAttempts = 0;

	/**
	 * Success switches to the subscribed section; failure only shows a toast, so the loading view
	 * set by the click stays visible.
	 */
	private ResultCallback<PurchaseResult> createSubscribeListener() {
		return new ResultCallback<PurchaseResult>() {

			@Override
			public void onResult(PurchaseResult result) {
				if ( result.success ) {
					AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingSuccess);
					onBillingSuccess();
				} else {
					AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingFailure);
					ToastUtil.showToast(getActivity(), getString(R.string.vip_subscribe_failed));
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * Used by both purchase paths. A 303 or 307 reply means payment must finish on the web, so its
	 * Location header is opened in PayPalWeb for a result. Any other status is logged, with the
	 * server's message and code when the body parses.
	 */
	private ErrorCallback createBillingErrorHandler() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int attempt) {
				NetworkResponse r = error.networkResponse;

				if ( r.statusCode == 303 || r.statusCode == 307 ) {

					String location = error.networkResponse.headers.get("location");

					if ( location != null && !TextUtils.isEmpty(location) ) {
						Intent intent = PayPalWeb.createIntent(getActivity(), location);
						AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPPaypalWebLaunched);
						startActivityForResult(intent, GET_PAYPAL_PAYMENT_REQUEST_CODE);
					} else {
						AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingMissingLocationHeader);
					}
				} else {
					BaseResponse serverError = ErrorSource.extractErrorDetails(r.data);

					HashMap<String, String> params = new HashMap<>();

					if ( serverError != null ) {
						if ( serverError.message != null ) {
							params.put("msg", serverError.message);
						}

						// The code is added whenever the body parsed, even when it has no message.
						params.put("code", Integer.toString(serverError.code));
					}

					AnalyticsHelper.trackEventWithParams(getActivity(), R.string.GA_VIPBillingFailure, params);

					ToastUtil.showToast(getActivity(), getString(R.string.error_billing));
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * Same handling as createSubscribeListener, for the recurring subscription path, whose reply
	 * is a SubscriptionStatus.
	 */
	private ResultCallback<SubscriptionStatus> createPurchaseListener() {
		return new ResultCallback<SubscriptionStatus>() {

			@Override
			public void onResult(SubscriptionStatus status) {
				if ( status.success ) {
					AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingSuccess);
					onBillingSuccess();
				} else {
					AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingFailure);
					ToastUtil.showToast(getActivity(), getString(R.string.vip_subscribe_failed));
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * Only a 404 is acted on; other statuses leave the view unchanged. A 404 hides unsubscribe,
	 * then shows the subscribed section with access or loads price points without it.
	 */
	private ErrorCallback createAccessErrorHandler() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int attempt) {
				if ( error.networkResponse.statusCode == 404 ) {
					unsubscribeButton.setVisibility(View.GONE);

					if ( hasAccess ) {
						showSubscribed();
					} else {
						fetchPricePoints();
						showLoading();
					}
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * Runs after the access check. With access, a subscribed or pending status shows the
	 * subscribed section and anything else loads price points; without access no section changes.
	 * The unsubscribe button is shown in every case.
	 */
	private ResultCallback<SubscriptionStatus> createStatusListener() {
		return new ResultCallback<SubscriptionStatus>() {

			@Override
			public void onResult(SubscriptionStatus result) {
				if ( hasAccess ) {
					if ( result.subscribed || result.pending ) {
						showSubscribed();
					} else {
						fetchPricePoints();
						showLoading();
					}
				}

				unsubscribeButton.setVisibility(View.VISIBLE);
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	private void unsubscribe() {
		SubscriptionRequest subReq = new SubscriptionRequest();
		subReq.prepare();

		SubscriptionVolleyRequest request = new SubscriptionVolleyRequest(3, subReq, createUnsubscribeListener(),
				createUnsubscribeErrorHandler());

		// Every request is tagged "VIP" so onStop can cancel all of them by that tag.
		request.setTag("VIP");

		RequestManager.getInstance(getActivity()).getRequestQueue().add
				(request);
	}

	private ErrorCallback createUnsubscribeErrorHandler() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int attempt) {
				ToastUtil.showToast(getActivity(), getString(R.string.vip_unsubscribe_failed));
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPUnsubscribeFailure);
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * On success the price point section is shown again with whatever buttons it currently holds,
	 * since nothing here fetches products anew.
	 */
	private ResultCallback<SubscriptionStatus> createUnsubscribeListener() {
		return new ResultCallback<SubscriptionStatus>() {

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}

			@Override
			public void onResult(SubscriptionStatus result) {
				showPricePoints();

				ToastUtil.showToast(getActivity(), getString(R.string.vip_access_failed));
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPUnsubscribeSuccess);
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}
		};
	}

	/**
	 * Worked example: the first call makes fetchAttempts 1 and sends, the second makes it 2 and
	 * sends, and the third makes it 3 and only logs and toasts.
	 */
	private void fetchPricePoints() {
		fetchAttempts++;

		if ( fetchAttempts < 3 ) {
			ProductsVolleyRequest productsRequest = new ProductsVolleyRequest(0, new VipRequest(),
					createPricePointsListener(), createPricePointErrorHandler());
			productsRequest.setTag("VIP");
			RequestManager.getInstance(getActivity()).getRequestQueue().add
					(productsRequest);
		} else {
			AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPFetchPricePointThreshold);
			ToastUtil.showToast(getActivity(), getString(R.string.error_billing));
		}
	}

	/**
	 * Second step of the chain, reached only from the access listener after hasAccess is stored.
	 */
	private void loadSubscriptionStatus() {
		SubscriptionVolleyRequest request = new SubscriptionVolleyRequest(0, new SubscriptionRequest(),
				createStatusListener(), createAccessErrorHandler());

		request.setTag("VIP");

		RequestManager.getInstance(getActivity()).getRequestQueue().add
				(request);
	}

	/**
	 * First step of the chain, started by onResume while billing is enabled.
	 */
	private void loadAccessStatus() {
		VipAccessVolleyRequest request = new VipAccessVolleyRequest(0, new VipAccessRequest(),
				createHasAccessListener(), createAccessFailureHandler());
		request.setTag("VIP");

		RequestManager.getInstance(getActivity()).getRequestQueue().add
				(request);
	}

	private void showAccessFailure() {
		ToastUtil.showToast(getActivity(), getString(R.string.vip_access_failed));
		AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPHasAccessFailure);
	}

	private ErrorCallback createAccessFailureHandler() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int attempt) {
				showAccessFailure();
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * A reply whose loaded flag is false is handled like a network failure; otherwise hasAccess is
	 * stored before the status request so its callbacks can read it.
	 */
	private ResultCallback<VipAccessResult> createHasAccessListener() {
		return new ResultCallback<VipAccessResult>() {
			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}

			@Override
			public void onResult(VipAccessResult result) {
				if ( result.loaded ) {
					AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPHasAccessSuccess);
					hasAccess = result.hasAccess;
					loadSubscriptionStatus();
				} else {
					showAccessFailure();
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}
		};
	}

	private void showComingSoon() {
		loadingProgress.setVisibility(View.GONE);
		subscribedContainer.setVisibility(View.GONE);
		comingSoonButton.setVisibility(View.VISIBLE);
	}

	/**
	 * showPricePoints, showLoading and showSubscribed each make exactly one of the price point,
	 * loading and subscribed sections visible and hide the other two.
	 */
	private void showPricePoints() {
		AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPShowPricePoints);
		pricePointContainer.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		subscribedContainer.setVisibility(View.GONE);
	}

	private void showLoading() {
		pricePointContainer.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
		subscribedContainer.setVisibility(View.GONE);
	}

	private void showSubscribed() {
		AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPShowUnsubscribe);
		pricePointContainer.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		subscribedContainer.setVisibility(View.VISIBLE);
	}

	public static Fragment newInstance() {
		VipFragment fragment = new VipFragment();
		return fragment;
	}

	/**
	 * Reached from both purchase listeners and from a RESULT_OK PayPal web result.
	 */
	private void onBillingSuccess() {
		AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingSuccess);
		showSubscribed();
	}

	/**
	 * Error path for the product list. A 303 or 307 with a Location is followed by a GET carrying
	 * the app's user agent, and its success calls fetchPricePoints again, which still counts
	 * toward the attempt limit. Other statuses are only logged, keyed by the server's error code.
	 */
	private ErrorCallback createPricePointErrorHandler() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int attempt) {
				NetworkResponse r = error.networkResponse;

				if ( r.statusCode == 303 || r.statusCode == 307 ) {

					String location = error.networkResponse.headers.get("location");

					if ( location != null && !TextUtils.isEmpty(location) ) {
						StringRequest request = new StringRequest(location, (String response) -> {
							fetchPricePoints();
						}, (VolleyError requestError) -> {
							ToastUtil.showToast(getActivity(), getString(R.string.error_billing));
						}) {
							@Override
							public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
								HashMap<String, String> headers = new HashMap<>();
								// The base headers are kept and only the user-agent entry is added
								// or replaced.
								headers.putAll(super.getHeaders());
								headers.put("user-agent", RequestManager.getUserAgent());
								return headers;
							}
						};

						request.setTag("VIP");

						RequestManager.getInstance(getActivity()).getRequestQueue().add
								(request);

					} else {
						AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPBillingMissingLocationHeader);
					}
				} else {
					BaseResponse error1 = ErrorSource.extractErrorDetails(r.data);
					// A body that cannot be parsed becomes code 0, which falls into the unknown
					// error case.
					int errorCode = error1 != null ? error1.code : 0;

					switch ( errorCode ) {
						case 4001:
							AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPIdTokenMissingError);
							break;
						case 4002:
							AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPIdTokenUsedError);
							break;
						default:
							AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPPricePointUnknownError);
							break;
					}
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}

			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}
		};
	}

	/**
	 * A succeeded reply renders its products; one not succeeded but with messageOk asks again
	 * through fetchPricePoints; any other reply leaves the loading view in place.
	 */
	private ResultCallback<ProductsResult> createPricePointsListener() {
		return new ResultCallback<ProductsResult>() {
			@Override
			public Activity getActivity() {
				return VipFragment.this.getActivity();
			}

			@Override
			public void onResult(ProductsResult result) {
				if ( result.succeeded ) {
					renderPricePoints(result.products);
				} else if ( result.messageOk ) {
					fetchPricePoints();
				}
			}

			@Override
			public Fragment getFragment() {
				return VipFragment.this;
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		titleChanger.changeTitle(getString(R.string.vip_get));

		// The Application must implement GtmValueHandler. Since onResume runs on every return to
		// the fragment, the chain restarts each time, and price point fetches share one attempt
		// counter across resumes.
		if ( ((GtmValueHandler) getActivity().getApplication()).hasValue(getString(R.string.billing_enabled)) ) {
			loadAccessStatus();
		} else {
			showComingSoon();
		}
	}

	/**
	 * Cancel all pending VIP requests
	 */
	@Override
	public void onStop() {
		super.onStop();

		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("VIP");

		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("VIP");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// onResume uses this to set the title, so the host must implement TitleChanger before
			// the fragment resumes.
			titleChanger = (TitleChanger) context;
		} catch ( ClassCastException cce ) {
			throw new ClassCastException(context.toString() + " must implement TitleChangerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip, container, false);

		pricePointContainer = (LinearLayout) view.findViewById(R.id.price_point_container);
		loadingProgress = (ProgressBar) view.findViewById(R.id.price_point_loading);
		subscribedContainer = (LinearLayout) view.findViewById(R.id.price_point_subscribed_container);
		unsubscribeButton = (Button) view.findViewById(R.id.price_point_unsubscribe);
		comingSoonButton = (Button) view.findViewById(R.id.price_point_coming_soon);

		comingSoonButton.setVisibility(View.GONE);
		// Opens the web billing page in a browser with the account name URL-encoded; when no app
		// can handle the intent a toast is shown.
		comingSoonButton.setOnClickListener(new ClickListener() {

			@Override
			public void onThrottledClick(View v) {
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPPuntToWeb);
				String url = "http://payments.example/VIPBilling?uname=" + Uri.encode(AccountHelper.getAccount(getActivity()).name);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					ToastUtil.showToast(getActivity(),
							R.string.cannot_launch_browser);
				}
			}
		});

		// All sections start hidden; onViewCreated then shows the loading view until the first
		// reply arrives.
		pricePointContainer.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		subscribedContainer.setVisibility(View.GONE);

		unsubscribeButton.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				unsubscribe();
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ToastUtil.init(getActivity());
		showLoading();
	}

	/**
	 * Rebuilds the buttons from scratch on each call, so repeated fetches do not stack duplicates;
	 * each button's tag holds its PricePoint for the click listener.
	 */
	private void renderPricePoints(List<PricePoint> availablePricePoints) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		pricePoints.clear();
		pricePoints.addAll(availablePricePoints);

		pricePointContainer.removeAllViews();

		for ( PricePoint pricePoint : pricePoints ) {
			View pricePointView = inflater.inflate(R.layout.partial_vip_price_point, pricePointContainer, false);

			Button button = (Button) pricePointView.findViewById(R.id.price_point_accept);
			button.setTag(pricePoint);

			pricePointContainer.addView(pricePointView);

			// Uses the default locale's currency style with the product's own currency code, e.g.
			// 4.99 with "USD" prints as "$4.99" in a US locale; Currency.getInstance throws
			// IllegalArgumentException for an unknown code.
			NumberFormat format = NumberFormat.getCurrencyInstance();
			format.setCurrency(Currency.getInstance(pricePoint.currency));

			String lesson = format.format(Double.valueOf(pricePoint.price));
			String buttonText = "";

			// Period matching ignores case; any period other than daily, weekly or monthly leaves
			// the button text empty and sets no icon.
			if ( pricePoint.period.equalsIgnoreCase("daily") ) {
				buttonText = getResources().getString(R.string.vip_price_point_daily, lesson);
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_event_white_24dp, 0);
			} else if ( pricePoint.period.equalsIgnoreCase("weekly") ) {
				buttonText = getResources().getString(R.string.vip_price_point_weekly, lesson);
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_event_white_24dp, 0);
			} else if ( pricePoint.period.equalsIgnoreCase("monthly") ) {
				buttonText = getResources().getString(R.string.vip_price_point_monthly, lesson);
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_event_white_24dp, 0);
			}

			button.setText(buttonText);

			// Runs after the period icon is set and replaces all compound drawables, so a PayPal
			// price point shows the PayPal icon instead.
			if ( pricePoint.isPayPal() ) {
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_paypal, 0);
			}

			button.setOnClickListener(new PricePointClickListener());
		}

		showPricePoints();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than OK or CANCELED is ignored, and a cancel only logs, leaving
		// the loading view showing.
		if ( requestCode == GET_PAYPAL_PAYMENT_REQUEST_CODE ) {
			if ( resultCode == Activity.RESULT_CANCELED ) {
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPPaypalWebCancelled);
			} else if ( resultCode == Activity.RESULT_OK ) {
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_VIPPaypalWebSuccess);
				onBillingSuccess();
			}
		}
	}

	private class PricePointClickListener extends ClickListener {
		@Override
		public void onThrottledClick(View v) {
			// Hiding the price point section first keeps its buttons from being tapped again while
			// the request is pending.
			showLoading();

			PricePoint pp = (PricePoint) v.getTag();

			purchasePricePoint(pp);
		}
	}

	/**
	 * isPurchase picks a one-time PurchaseVolleyRequest with createSubscribeListener; otherwise a
	 * SubscriptionVolleyRequest with createPurchaseListener. Both share the billing error handler,
	 * where a redirect hands off to PayPal.
	 */
	private void purchasePricePoint(PricePoint pricePoint) {
		if ( pricePoint.isPurchase() ) {
			PurchaseRequest request = new PurchaseRequest();
			request.setPurchaseId(pricePoint.id);

			PurchaseVolleyRequest subReq = new PurchaseVolleyRequest(1, request, createSubscribeListener(),
					createBillingErrorHandler());
			subReq.setTag("VIP");
			RequestManager.getInstance(getActivity()).getRequestQueue().add
					(subReq);
		} else {
			SubscriptionRequest request = new SubscriptionRequest();
			request.setPurchaseId(pricePoint.id);

			SubscriptionVolleyRequest subReq = new SubscriptionVolleyRequest(1, request, createPurchaseListener(),
					createBillingErrorHandler());
			subReq.setTag("VIP");
			RequestManager.getInstance(getActivity()).getRequestQueue().add
					(subReq);
		}
	}
}
