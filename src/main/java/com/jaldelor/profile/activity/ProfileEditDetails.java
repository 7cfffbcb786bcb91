/*
 * Hosts ProfileEditFragment. The caller's extras ("profile_fields", "profile_enum_fields") are the
 * fragment's arguments; once the fragment has saved, the edited fields go back to the caller under
 * "updated_fields" and "updated_enum_fields" and this screen closes.
 */
package com.jaldelor.profile.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.profile.fragment.ProfileEditFragment;

import java.util.ArrayList;

public class ProfileEditDetails extends BaseActivity implements ProfileEditFragment.ProfileEditListener {

    @Override
    protected Fragment createFragment() {
        final Fragment fragment = new ProfileEditFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onProfileEdited(final ArrayList<IGetProfileEx.Field> fields,
                                final ArrayList<IGetProfileEx.EnumField> enumFields) {
        final Intent data = new Intent();
        data.putParcelableArrayListExtra("updated_fields", fields);
        data.putParcelableArrayListExtra("updated_enum_fields", enumFields);
        setResult(RESULT_OK, data);
        finish();
    }
}
