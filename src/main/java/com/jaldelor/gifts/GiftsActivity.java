/*
 * Shows a three-column grid of gifts for the receiver named in the launching intent and sends the
 * one the user selects. onCreate reads the per-status limits from the application configuration
 * and builds the adapter over a list the activity keeps. It then enqueues two independent
 * requests: checkVipAccess, whose answer leads to fetchGiftCount and then updateGiftViews, and
 * loadGifts, which refills the list. Their responses may arrive in either order. The send menu
 * item checks the remaining count and the adapter's selection before issuing a give-gift request,
 * and a successful send closes the screen.
 */
package com.jaldelor.gifts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import com.jaldelor.AirG;
import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.VipAccessRequest;
import com.jaldelor.api.VipAccessResult;
import com.jaldelor.api.VipAccessVolleyRequest;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.ass.gift.CheckGiftsLeft.CheckGiftsLeftQuery;
import com.jaldelor.api.ass.gift.CheckGiftsLeft.CheckGiftsLeftRequest;
import com.jaldelor.api.ass.gift.CheckGiftsLeft.CheckGiftsLeftResult;
import com.jaldelor.api.ass.gift.GetGiftsQuery;
import com.jaldelor.api.ass.gift.GetGiftsRequest;
import com.jaldelor.api.ass.gift.GetGiftsResult;
import com.jaldelor.api.ass.gift.GiveGift.GiveGiftQuery;
import com.jaldelor.api.ass.gift.GiveGift.GiveGiftRequest;
import com.jaldelor.api.ass.gift.GiveGift.GiveGiftResult;
import com.jaldelor.api.ass.gift.IGetGifts$Gift;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.vip.activity.Vip;

import java.text.MessageFormat;
import java.util.ArrayList;

public class GiftsActivity extends AppCompatActivity {

    private final Logger logger = LoggerFactory.getLogger("Gifts");

    /**
     * Static, so a configured value written in onCreate stays for every later instance of this
     * screen in the same process. These initial values are the fallbacks kept when the
     * configuration yields 0.
     */
    private static int nonVipGiftLimit = 1;
    private static int vipGiftLimit = 5;
    /**
     * Sent with each give-gift request; it is raised to vipGiftLimit only when the VIP check
     * reports access.
     */
    private int giftLimit = nonVipGiftLimit;
    /**
     * Holds the sends remaining; the send menu item refuses to send when it is 0. onCreate seeds
     * it with nonVipGiftLimit, and only a successful count response replaces it.
     */
    private int giftsLeft = 0;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    GiftAdapter adapter;
    ArrayList<IGetGifts$Gift> gifts;


    /**
     * @param giftsLeft number of gifts left
     * @return localized message telling how many gifts are left
     */
    private String formatGiftCountLeft(int giftsLeft) {
         // MessageFormat fills argument index 0 of the localized pattern with the count.
         return MessageFormat.format(getString(R.string.gift_count_left), giftsLeft);
    }

    private void loadGifts() {

        // Only the "gift_to_send" value starts a request, and "gift_received" does nothing. A
        // bundle without the key is ignored without logging, while a missing bundle is logged as
        // an error.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null && bundle.containsKey("gift_list_type")) {
            if ("gift_to_send".equals(bundle.get("gift_list_type"))) {
                final GetGiftsRequest request = new GetGiftsRequest(
                        new GetGiftsQuery(),
                            createGiftsCallback(),
                            createErrorCallback());
            	// The tag groups this request with the activity's other requests on the shared
            	// queue.
            	request.setTag("Gifts");
            	RequestManager.getInstance(getApplicationContext()).add(request);
            } else if ("gift_received".equals(bundle.get("gift_list_type"))) {
                // received gifts are not loaded here
            }
        } else if (bundle==null){
            logger.error("Use the function getGiftIntent() to have the correct arg needed");
        }

    }


	private String getGiftReceiver() {
		if (getIntent() != null) {
			// Returns null if the intent lacks the extra; the empty string is returned only when
			// there is no intent at all.
			return getIntent().getStringExtra("gift_receiver");
		} else {
			logger.warn("no targetName for gift!");
			return "";
		}
	}


	private ResultCallback<GetGiftsResult> createGiftsCallback() {
	    return new ResultCallback<GetGiftsResult>() {
	        @Override
	        public Activity getActivity() {
	            return GiftsActivity.this;
	        }

	        @Override
	        public void onResult(final GetGiftsResult result) {
					// On success the list shared with the adapter is refilled in place, so the
					// adapter keeps its reference and notifyDataSetChanged redraws from the new
					// contents.
					if(result.success){
						gifts.clear();
						gifts.addAll(result.gifts);
						adapter.notifyDataSetChanged();
					} else {
                        logger.warn("%d: %s", result.code, result.message);
						showError();
					}
	        }
	    };
	}



    /**
     *  Checks whether the user has VIP access and then fetches the number of gifts left
     */
    private void checkVipAccess(){
        // Only logs the locally cached profile; the decision below uses the server's answer
        // instead.
        if(IGetProfileEx.getCurrentProfile()!=null){
            logger.debug("the MyProfile in the Application show VIP status="+ IGetProfileEx.getCurrentProfile().isVip());
        }


        final Request request =  new VipAccessVolleyRequest(0, new VipAccessRequest(),
                new ResultCallback<VipAccessResult>() {
                    @Override
                    public Activity getActivity() {
                        return GiftsActivity.this;
                    }

                    @Override
                    public void onResult(VipAccessResult result) {
                        // Every outcome still leads to a count request. A loaded result with
                        // access raises giftLimit and asks with the VIP limit. A loaded result
                        // without access, an unloaded result or an error asks with the non-VIP
                        // limit and leaves giftLimit unchanged.
                        if(result.loaded) {
                            logger.debug("has access : %s", result.hasAccess);

                            final boolean isVip = result.hasAccess;

                            if(isVip){
                                giftLimit = vipGiftLimit;
                                fetchGiftCount(isVip);
                            }else{
                                fetchGiftCount(isVip);
                            }


                        }else {
                            fetchGiftCount(false);
                        }


                    }
                }, new ErrorCallback() {
            @Override
            public void onError(com.android.volley.VolleyError error, int errorCode) {
                fetchGiftCount(false);

            }

            @Override
            public Activity getActivity() {
                return GiftsActivity.this;
            }
        });

        request.setTag("Gifts");
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts);
        // The receiver name from the intent extra is inserted into the title format string.
        setTitle(getString(R.string.gift_activity_title, getGiftReceiver()));
        ToastUtil.init(GiftsActivity.this);

        //set view in the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            if(ab != null){
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
                ab.setHomeButtonEnabled(true);

            }
        }

        // see if respective global configuration keys are set and use them instead
        int limitNotVip = AirG.toIntChecked(((AirG) getApplication()).getConfigLong(getString(R.string.gift_daily_max_for_non_vip)));
        // A configured value of 0 keeps the current value. For example, a configured 3 makes the
        // non-VIP limit 3, while a 0 leaves it as it was.
        nonVipGiftLimit = limitNotVip == 0 ? nonVipGiftLimit : limitNotVip;
        int limitVip = AirG.toIntChecked(((AirG) getApplication()).getConfigLong(getString(R.string.gift_daily_max_for_vip)));
        vipGiftLimit = limitVip == 0 ? vipGiftLimit : limitVip ;

        // Seeded with the non-VIP limit so the send item works before the count response arrives.
        giftsLeft = nonVipGiftLimit;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        gifts = new ArrayList<>();
        // The adapter receives the same list object that the gifts callback later refills.
        adapter = new GiftAdapter(this, gifts, GiftAdapter.GiftListType.GIFT_TO_SEND);
        recyclerView.setAdapter(adapter);

        // Both calls only enqueue requests, so the recycler view and adapter must already exist
        // because the callbacks write into them.
        checkVipAccess();
        loadGifts();
    }



    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gift_to_send, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        if (id == R.id.menu_send_gift) {
            // When no sends are left, only a toast with the count is shown. This check reads the
            // field, which only a successful count response updates.
            if (giftsLeft == 0) {
                Toast.makeText(getApplicationContext(), formatGiftCountLeft(giftsLeft), Toast.LENGTH_LONG).show();
            } else {
                logger.debug("clicked on send gift '%s'", adapter.getSelectedGift());

                // get the selected gift giftId and send to backend
                IGetGifts$Gift selectedGift = adapter.getSelectedGift();
                // getSelectedGift is null until a grid cell has been clicked, and that case leads
                // to the select-at-least-one toast.
                if(selectedGift != null) {
                    // A used-up gift is refused locally with the sold-out toast, without
                    // contacting the server.
                    if(!selectedGift.isUsedUp()){
                    // The query carries the receiver from the intent, an empty string, the gift id
                    // and the current giftLimit. giftLimit is the VIP limit only if the VIP check
                    // has already answered with access.
                    final GiveGiftRequest request = new GiveGiftRequest(
                            new GiveGiftQuery(getGiftReceiver(), "", selectedGift.giftId, giftLimit),
                                    new ResultCallback<GiveGiftResult>() {
                                @Override
                                public Activity getActivity() {
                                    return GiftsActivity.this;
                                }

                                @Override
                                public void onResult(final GiveGiftResult result) {
                                    logger.debug("onResponse: %s", result);
                                                // Success shows a toast and then calls finish().
                                                // Result code 20000 selects the daily-limit message,
                                                // and any other failure shows the generic send
                                                // error.
                                                if(result.success){
                                                    ToastUtil.showToast(GiftsActivity.this.getApplicationContext(), getString(R.string.gift_send_WS_success));
                                                    finish();
                                                }else{
                                                    if(result.code == 20000){
                                                        ToastUtil.showToast(GiftsActivity.this.getApplicationContext(), getString(R.string.gift_send_WS_error_dailylimit_passed));
                                                    }else{
                                                        ToastUtil.showToast(GiftsActivity.this.getApplicationContext(), getString(R.string.gift_send_WS_error));
                                                    }
                                                }
                                }
                            }, new ErrorCallback() {
                        // A transport error shows the generic send error and leaves the screen
                        // open so the user can retry.
                        @Override
                        public void onError(com.android.volley.VolleyError error, int errorCode) {
                            ToastUtil.showToast(GiftsActivity.this.getApplicationContext(), getString(R.string.gift_send_WS_error));

                        }

                        @Override
                        public Activity getActivity() {
                            return GiftsActivity.this;
                        }
                    });

                    request.setTag("Gifts");
                    RequestManager.getInstance(getApplicationContext()).add(request);

                    }else{
                        Toast.makeText(getApplicationContext(), getString(R.string.gift_error_message_selected_sold_out), Toast.LENGTH_LONG).show();

                    }

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.gift_error_message_select_at_least_one_item), Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by the gift list request, so a network failure shows the same generic toast as an
     * unsuccessful result.
     */
    protected ErrorCallback  createErrorCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(com.android.volley.VolleyError error, int errorCode) {
                showError();
            }

            @Override
            public Activity getActivity() {
                return GiftsActivity.this;
            }
        };
    }

    protected void showError() {
        // Skips the toast when the activity is already closing, since a callback can arrive after
        // finish().
        if (!isFinishing()) {
            ToastUtil.showToast(this, getString(R.string.error));
        }
    }

	/**
	 * The callbacks below capture isVip and pass it unchanged to updateGiftViews, which uses it to
	 * show or hide the VIP advertisement.
	 */
	private void fetchGiftCount(boolean isVip){


        // The query takes the limit for the given status, for example 5 for a VIP unless the
        // configuration changed it.
        final CheckGiftsLeftRequest request = new CheckGiftsLeftRequest(
                new CheckGiftsLeftQuery(isVip?vipGiftLimit:nonVipGiftLimit),
                        new ResultCallback<CheckGiftsLeftResult>() {
                            @Override
                            public Activity getActivity() {
                                return GiftsActivity.this;
                            }

                            @Override
                            public void onResult(CheckGiftsLeftResult result) {
                                if(result.success) {
                                    logger.debug("response with success: %s", result.remaining);
                                    // Only this branch stores the count. The failure and error
                                    // branches show 0 in the views but leave the field as it was.
                                    giftsLeft = result.remaining;

                                    updateGiftViews(isVip, result.remaining);
                                }else{

                                    updateGiftViews(isVip, 0);
                                }
                            }
                        }, new ErrorCallback() {
                    @Override
                    public void onError(com.android.volley.VolleyError error, int errorCode) {
                        updateGiftViews(isVip, 0);
                    }

                    @Override
                    public Activity getActivity() {
                        return GiftsActivity.this;
                    }
                });

        request.setTag("Gifts");
        RequestManager.getInstance(this).getRequestQueue().add(request);
	}

    /**
    *
    * @param creator activity that starts the gifts screen
    * @param targetName name of the gift receiver
    * @param type gift list type
    * @return a fully configured intent to call giftActivity
    */
    public static Intent createIntent(final Activity creator, final String targetName, final String type) {
       // The extra keys must match those read by getGiftReceiver and loadGifts, and type must be
       // "gift_to_send" for the grid to be filled.
       Intent intent = new Intent(creator, GiftsActivity.class);
       intent.putExtra("gift_receiver", targetName);
       intent.putExtra("gift_list_type", type);
       return intent;
    }

    private void updateGiftViews(boolean isVip, int giftsLeft){

        // Zero covers both a real count of 0 and a failed request. In that case the blocking
        // overlay appears, clicking it repeats the count as a toast, and the grid is disabled.
        if (giftsLeft==0) {
            findViewById(R.id.gift_no_more_allowed).setVisibility(View.VISIBLE);
            findViewById(R.id.gift_no_more_allowed).setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(final View view) {
                    Toast.makeText(getApplicationContext(), formatGiftCountLeft(0), Toast.LENGTH_SHORT).show();
                }
            });
            recyclerView.setEnabled(false);
        } else {
            findViewById(R.id.gift_no_more_allowed).setVisibility(View.GONE);
            recyclerView.setEnabled(true);
        }


        ((TextView) findViewById(R.id.gift_left_TV)).setText(formatGiftCountLeft(giftsLeft));

        // The VIP advertisement views are shown only to a user without VIP access; the button
        // opens the VIP screen.
        if (isVip) {
            findViewById(R.id.gift_info_VIP_ads_TV).setVisibility(View.GONE);
            findViewById(R.id.gift_become_VIP_BT).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gift_info_VIP_ads_TV).setVisibility(View.VISIBLE);
            findViewById(R.id.gift_become_VIP_BT).setVisibility(View.VISIBLE);
            findViewById(R.id.gift_become_VIP_BT).setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(final View view) {
                    startActivity(new Intent(GiftsActivity.this, Vip.class));
                }
            });
        }



        // The info panel becomes visible when the slide-up starts, so it appears already moving
        // in; this replays on every count response.
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.gift_info_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        };

        slideUpAnimation.setAnimationListener(listener);

        findViewById(R.id.gift_info_layout).startAnimation(slideUpAnimation);
   }

}
