package com.jaldelor.vip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.vip.paypal.PayPalWebFragment;

/**
 * Shows the payment page (the "url" extra) in PayPalWebFragment; VipFragment starts it for request
 * 9009. The page's decline ends it with RESULT_CANCELED, its thank-you page with RESULT_OK.
 */
public class PayPalWeb extends BaseActivity implements PayPalWebFragment.PayPalHandler {

    public static Intent createIntent(Activity activity, String url) {
        Intent intent = new Intent(activity, PayPalWeb.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Fragment fragment = new PayPalWebFragment();
        Bundle args = new Bundle();
        args.putString("url", getIntent().getStringExtra("url"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPayPalDecline() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPayPalThankYou() {
        setResult(RESULT_OK);
        finish();
    }
}
