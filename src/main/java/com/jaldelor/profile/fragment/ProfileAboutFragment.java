/*
 * Shows a profile's about-me and interests text and a list of summary enum fields, and lets the
 * profile's owner open an editor for them. onActivityCreated takes the profile from saved state or
 * from the fragment argument, and refresh copies its fields into two lists that the list adapter
 * and the two text views read. The views and lists must exist before that: onCreateView finds the
 * text views, and onViewCreated builds the lists and the adapter before onActivityCreated calls
 * refresh. Edits come back through onActivityResult. They are merged into the profile, reported to
 * a host that implements ProfileUpdateListener, and shown by another refresh.
 */
package com.jaldelor.profile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.android_pager.PagerPageListener;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ItemListAdapter;
import com.jaldelor.common.ui.d.ItemViewHolder;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.profile.activity.ProfileEditDetails;

import java.util.ArrayList;
import java.util.List;

public class ProfileAboutFragment extends ListFragment implements PagerPageListener {
    /**
     * The profile being shown. onSaveInstanceState keeps it across recreation, and the edit result
     * changes it in place.
     */
    IGetProfileEx.Profile profile;
    private TextView aboutMeView;
    private TextView interestsView;
    /**
     * Text fields copied from the profile by reloadFields. refresh scans them for the about-me and
     * interests values. This is null until onViewCreated runs.
     */
    List<IGetProfileEx.Field> fields;
    /**
     * Summary enum fields that back the list adapter, refilled in place by reloadFields.
     */
    List<IGetProfileEx.EnumField> enumFields;

    /**
     * Builds the fragment with the profile stored under the argument key that onActivityCreated
     * reads when there is no saved state.
     */
    public static Fragment newInstance(IGetProfileEx.Profile profile) {
        final Fragment result = new ProfileAboutFragment();
        final Bundle args = new Bundle();
        args.putParcelable("arg_profile", profile);
        result.setArguments(args);
        return result;
    }

    /**
     * Clears and refills both lists in place instead of assigning new ones, so enumFields stays
     * the same list object that was handed to the adapter in onViewCreated. Each call replaces the
     * old contents, so repeated refreshes never duplicate entries.
     */
    private void reloadFields() {
        fields.clear();
        fields.addAll(profile.getTextFields());
        enumFields.clear();
        enumFields.addAll(profile.getSummaryEnumFields());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("profile");
        } else {
            // The argument profile is only read when there is no saved state, so edits merged
            // in through addFields and addEnumFields survive recreation.
            profile = getArguments().getParcelable("arg_profile");
        }
        // This needs the lists and adapter from onViewCreated and the text views from
        // onCreateView. If either has not run yet, fields is still null or the adapter
        // is missing, and this throws.
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the edit menu in onCreateOptionsMenu is never built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the key that onActivityCreated checks first, so a recreated fragment shows
        // the merged profile rather than the argument copy.
        savedInstanceState.putParcelable("profile", profile);
    }

    /**
     * Reloads both lists from the profile, redraws the enum list, then sets the two text views
     * from the matching text fields. Only fields whose id is PF_aboutMe or PF_userinterests reach
     * the text views. If the profile has neither, the views keep whatever text they already held.
     */
    public void refresh() {
        reloadFields();
        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();

        for (IGetProfileEx.Field field : fields) {
            int id = field.id;
            if (id == R.string.PF_aboutMe) {
                aboutMeView.setText(field.getDisplayValue(getActivity()));
            } else if (id == R.string.PF_userinterests) {
                interestsView.setText(field.getDisplayValue(getActivity()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_profile_about, container, false);
        aboutMeView = (TextView) view.findViewById(R.id.profileAboutAboutMe);
        interestsView = (TextView) view.findViewById(R.id.profileAboutInterests);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle extras = new Bundle();
        Intent intent;
        switch (item.getItemId()) {
            // The editor only gets the about-me and interests text fields, plus every detail enum
            // field. It returns its changes through onActivityResult with request code 3030.
            case R.id.menu_item_profile_edit_details:
                intent = new Intent(getActivity(), ProfileEditDetails.class);
                // grab whatever fields are freeform from the passed in profile
                List<IGetProfileEx.Field> mFields = profile.getTextFieldsWithRegion();
                ArrayList<IGetProfileEx.Field> fields = new ArrayList<IGetProfileEx.Field>();
                for (IGetProfileEx.Field field : mFields) {
                    // Null entries in the region-aware field list are skipped.
                    if (field != null) {
                        int id = field.id;
                        if (id == R.string.PF_aboutMe || id == R.string.PF_userinterests) {
                            fields.add(field);
                        }
                    }
                }
                extras.putParcelableArrayList("profile_fields", fields);
                // do the same for enum fields
                ArrayList<IGetProfileEx.EnumField> mEnumFields = profile.getDetailEnumFields();
                // The array is sized exactly to the list, so toArray fills it in place. The enum
                // fields are sent as a Parcelable array, while the text fields are sent as an
                // ArrayList.
                IGetProfileEx.EnumField[] parcelables = new IGetProfileEx.EnumField[mEnumFields.size()];
                mEnumFields.toArray(parcelables);
                extras.putParcelableArray("profile_enum_fields", parcelables);
                intent.putExtras(extras);
                startActivityForResult(intent, 3030);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fields = new ArrayList<>();
        enumFields = new ArrayList<>();
        setListAdapter(new ItemListAdapter(getActivity(), enumFields, new AboutItemHolderFactory()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The edit menu is added only when the shown profile belongs to the signed-in account, so
        // other users' profiles get no edit action.
        if (AccountHelper.isCurrentUser(getActivity(), profile.getUserName())) {
            inflater.inflate(R.menu.profile_about_mine, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3030:
                // Any result other than RESULT_OK leaves the profile unchanged. super is still
                // called after the switch for every request code.
                if (resultCode == Activity.RESULT_OK) {
                    // update your list of fields, notify the adapter
                    ArrayList<IGetProfileEx.Field> updatedFields
                            = data.getParcelableArrayListExtra("updated_fields");

                    // addFields and addEnumFields merge the editor's changes into the same profile
                    // object that onSaveInstanceState stores and refresh reads.
                    profile.addFields(updatedFields);

                    ArrayList<IGetProfileEx.EnumField> updatedEnumFields
                            = data.getParcelableArrayListExtra("updated_enum_fields");
                    profile.addEnumFields(updatedEnumFields);
                    final Activity activity = getActivity();
                    // The host is told only while it is attached, not finishing, and implements
                    // ProfileUpdateListener. The local refresh below runs in every case.
                    if (activity != null && !activity.isFinishing()) {
                        if (activity instanceof ProfileUpdateListener) {
                            ((ProfileUpdateListener) activity).onProfileUpdated(profile);
                        }
                    }

                    refresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Supplies the adapter with an AboutItemHolder for each row.
     */
    private class AboutItemHolderFactory implements HolderFactory {
        @Override
        public ViewHolder createHolder() {
            return new AboutItemHolder();
        }
    }

    /**
     * Binds one summary field into a label-and-value row. Items are cast to Field, which the enum
     * entries satisfy because EnumField is a Field subtype.
     */
    private class AboutItemHolder extends ItemViewHolder {
        public TextView aboutLabel;
        public TextView aboutValue;

        @Override
        public void bindViews(View view) {
            aboutLabel = (TextView) view.findViewById(R.id.about_item_label);
            aboutValue = (TextView) view.findViewById(R.id.about_item_value);
        }

        @Override
        public void bind(int position, Object item) {
            IGetProfileEx.Field field = (IGetProfileEx.Field) item;
            // A null item blanks both views, so a reused row keeps no old text.
            if (field != null) {
                aboutLabel.setText(field.getLabel(getActivity()));
                aboutValue.setText(field.getDisplayValue(getActivity()));
            } else {
                aboutLabel.setText("");
                aboutValue.setText("");
            }
        }

        @Override
        public int getLayoutId(Object item) {
            IGetProfileEx.Field field = (IGetProfileEx.Field) item;
            // Enum fields get their own row layout. Null and non-enum items get the plain layout.
            if (field != null && field.isEnum()) {
                return R.layout.list_item_profile_about_enum;
            }
            return R.layout.list_item_profile_about;
        }
    }

    /**
     * Implemented by a host activity that wants the merged profile after an edit is saved.
     */
    public interface ProfileUpdateListener {
        void onProfileUpdated(IGetProfileEx.Profile profile);
    }
}
