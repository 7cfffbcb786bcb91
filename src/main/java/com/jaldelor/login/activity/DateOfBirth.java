/*
 * Hosts DobFragment for Login's date-of-birth step (request 9090): the fragment finishes this
 * activity with RESULT_OK and the extra "DOB_RESULT_AGE" once the age is confirmed.
 */
package com.jaldelor.login.activity;

import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.dateofbirth.DobFragment;

public class DateOfBirth extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return DobFragment.newInstance();
    }
}
