package com.jaldelor.vip.activity;

import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.vip.paypal.VipFragment;

/**
 * The VIP screen: hosts VipFragment (which sets the title through TitleChanger).
 */
public class Vip extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return VipFragment.newInstance();
    }
}
