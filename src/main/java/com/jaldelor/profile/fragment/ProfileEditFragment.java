/*
 * Edits a profile's about-me and interests text and its enum detail fields, then saves them with
 * one network request. The text fields come from the "profile_fields" argument in onCreateView and
 * fill two EditTexts. The enum fields come from the "profile_enum_fields" argument in
 * onViewCreated, and each gets an EnumFieldState holding a spinner adapter and its current index.
 * Spinner choices write straight into the enum fields, while the text is copied into its fields
 * only when Save is chosen. The save sends a SetProfileRequest, shows a progress dialog until a
 * callback closes it, and on success hands the fields to the host through ProfileEditListener.
 */
package com.jaldelor.profile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;

import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.SetProfileApi;
import com.jaldelor.api.account.SetProfileRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ItemListAdapter;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileEditFragment extends ListFragment {
    /**
     * Host activity, used in onViewCreated to set the screen title.
     */
    private TitleChanger titleChanger;

    private EditText aboutEdit;
    private EditText interestsEdit;

    /**
     * All text fields from the arguments. The save step overwrites the about-me and interests
     * values in place, and this whole list is what the host receives on success.
     */
    private ArrayList<IGetProfileEx.Field> fields;
    /**
     * One state per enum field, in argument order. This is the list the adapter shows.
     */
    private ArrayList<EnumFieldState> enumStates;
    /**
     * The same enum fields as enumStates, kept as plain fields for the save loop.
     */
    private ArrayList<IGetProfileEx.EnumField> enumFields;

    /**
     * Shown while a save is in flight. It is null until the first save.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Host callback set in onAttach. It is called only after a successful save.
     */
    private ProfileEditListener editListener;

    /**
     * Cancelling by tag drops any pending save, so its callbacks do not run after the fragment
     * stops. Because those callbacks would then never close the dialog, it is closed here. With no
     * activity, the method returns without cancelling.
     */
    @Override
    public void onStop() {
        super.onStop();
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        RequestManager.getInstance(activity).cancelAll("ProfileEditDetails");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any transport failure closes the dialog and shows the same toast as a failed save result.
     * progressDialog is assigned before the request is queued, so it is set by the time this runs.
     */
    protected ErrorCallback createErrorCallback() {
        return new ErrorCallback() {

            @Override
            public void onError(com.android.volley.VolleyError requestError, int id) {
                progressDialog.dismiss();
                ToastUtil.showToast(getActivity(),getString(com.jaldelor.R.string.profile_edit_error));
            }

            @Override
            public Activity getActivity() {
                return ProfileEditFragment.this.getActivity();
            }
        };
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            editListener = (ProfileEditListener) activity;
        } catch (ClassCastException mException) {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfileDetailsEditor");
        }
        try {
            titleChanger = (TitleChanger) activity;
        } catch (ClassCastException mException) {
            throw new ClassCastException(activity
                    .toString()
                    + " must implement TitleChangerActivity");

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.jaldelor.R.id.menu_item_profile_edit_save:
                // The dialog is closed when a response or an error callback arrives, or in
                // onStop().
                if (progressDialog != null) {
                    // Dismissing an earlier dialog first keeps a second Save tap from stacking two
                    // dialogs.
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialogFragment();
                progressDialog.show(getActivity().getSupportFragmentManager(), "Alert_Dialog");
                // updatedFields collects everything sent to the server: the two edited text fields
                // and every enum field with a usable index. updatedEnumFields holds only the enum
                // part, which is handed to the save callback for the host.
                final ArrayList<IGetProfileEx.Field> updatedFields = new ArrayList<>();
                final ArrayList<IGetProfileEx.EnumField> updatedEnumFields = new ArrayList<IGetProfileEx.EnumField>();
                // Text fields other than about-me and interests are neither edited nor sent.
                for (IGetProfileEx.Field field : fields) {
                    int id = field.id;
                    if (id == com.jaldelor.R.string.PF_aboutMe) {
                        field.setValue(aboutEdit.getText().toString());
                        updatedFields.add(field);
                    } else if (id == com.jaldelor.R.string.PF_userinterests) {
                        field.setValue(interestsEdit.getText().toString());
                        updatedFields.add(field);
                    }
                }

                // An enum field is sent only if its stored index is non-empty and below the option
                // count of its string array. For example, with five options, index "3" is sent,
                // while "" (unset) and "5" are left out. A non-numeric index would make parseInt
                // throw.
                for (IGetProfileEx.EnumField field : enumFields) {
                    final String[] arr = getResources()
                            .getStringArray(field.optionsResId);
                    String indx = field.getValueIndex(getActivity());
                    if (!indx.equals("") && Integer.parseInt(indx) < arr.length) {
                        updatedFields.add(field);
                        updatedEnumFields.add(field);
                    }
                }

                // SetProfileApi gets the text and enum fields together in one list. The callback
                // gets only the enum part.
                SetProfileApi saver = new SetProfileApi(updatedFields);
                Request request = new SetProfileRequest(saver, createSaveCallback(updatedEnumFields), createErrorCallback());
                // This tag must match the one onStop() cancels.
                request.setTag("ProfileEditDetails");
                RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.jaldelor.R.layout.fragment_profile_edit, container, false);
        aboutEdit = (EditText) v.findViewById(com.jaldelor.R.id.profileEditAboutEditText);
        interestsEdit = (EditText) v.findViewById(com.jaldelor.R.id.profileEditInterestsEditText);

        // The argument list is required: if "profile_fields" is missing this loop throws. The same
        // holds for "profile_enum_fields" in onViewCreated.
        fields = getArguments().getParcelableArrayList("profile_fields");
        // Only the about-me and interests fields are shown. Any other entries stay in fields
        // unchanged.
        for (IGetProfileEx.Field field : fields) {
            int id = field.id;
            if (id == com.jaldelor.R.string.PF_aboutMe) {
                aboutEdit.setText(field.getDisplayValue(getActivity()));
            } else if (id == com.jaldelor.R.string.PF_userinterests) {
                interestsEdit.setText(field.getDisplayValue(getActivity()));
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets 8 dp padding on the sides and top, none at the bottom, and a 1 dp divider, all
        // converted to pixels for the screen's density.
        final int listPadding = ToastUtil.dpToPx(8, getActivity());
        final int dividerHeight = ToastUtil.dpToPx(1, getActivity());
        getListView().setDividerHeight(dividerHeight);
        getListView().setPadding(listPadding, listPadding, listPadding, 0);
        getListView().setVerticalScrollBarEnabled(false);

        enumStates = new ArrayList<EnumFieldState>();
        enumFields = new ArrayList<IGetProfileEx.EnumField>();

        // Read with getParcelableArray, so the sender must put the enum fields in as an array, not
        // an ArrayList. Each element is cast to EnumField.
        Parcelable[] tmpEnums = getArguments().getParcelableArray("profile_enum_fields");

        for (Parcelable parcelable : tmpEnums) {
            IGetProfileEx.EnumField field = (IGetProfileEx.EnumField) parcelable;
            enumFields.add(field);
            // enumFields and enumStates grow together, so entry n of each refers to the same
            // field. A null element is the exception: it lands in enumFields, but addEnumState
            // skips it.
            addEnumState(field);
        }

        // The adapter reads enumStates, so the rows follow the argument order.
        setListAdapter(new ItemListAdapter(getActivity(), enumStates, new EnumFieldHolderFactory()));

        ((ItemListAdapter) getListAdapter()).notifyDataSetChanged();
        titleChanger.changeTitle(getResources().getString(com.jaldelor.R.string.labelEditDetails));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs because onCreate called setHasOptionsMenu.
        inflater.inflate(com.jaldelor.R.menu.profile_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the spinner model for one enum field: the option strings from its resource array,
     * then a trailing "Not Set" entry that EnumSpinnerAdapter leaves out of its count. For
     * example, three options give four stored items but a count of three, and position 3 is the
     * "Not Set" hint. selectedValue starts as the field's current index string, where "" means
     * unset. A null or non-enum field adds nothing.
     */
    private void addEnumState(IGetProfileEx.Field field) {
        if (field instanceof IGetProfileEx.EnumField) {
            final ArrayList<String> optionList = new ArrayList<>();
            final Resources res = getResources();
            final IGetProfileEx.EnumField enumField = (IGetProfileEx.EnumField) field;
            Collections.addAll(optionList, res.getStringArray(enumField.optionsResId));

            // The same row layout is used for the closed spinner and for its dropdown rows.
            EnumSpinnerAdapter adapter = new EnumSpinnerAdapter(getActivity(), com.jaldelor.R.layout.list_item_profile_edit_enum_spinner);
            adapter.setDropDownViewResource(com.jaldelor.R.layout.list_item_profile_edit_enum_spinner);
            adapter.addAll(optionList);
            adapter.add("Not Set");
            final EnumFieldState enumState = new EnumFieldState();
            enumState.spinnerAdapter = adapter;
            enumState.enumField = enumField;
            enumState.selectedValue = enumField.getValueIndex(getActivity());
            enumStates.add(enumState);
        }
    }

    /**
     * updatedEnumFields is captured here so onResult can pass this save's enum list on. The text
     * fields are read from the fragment's own list when the result arrives.
     */
    private ResultCallback<AgeResponse> createSaveCallback(final ArrayList<IGetProfileEx.EnumField> updatedEnumFields) {
        return new ResultCallback<AgeResponse>() {
            @Override
            public Activity getActivity() {
                return ProfileEditFragment.this.getActivity();
            }

            @Override
            public void onResult(AgeResponse result) {
                // Every response closes the dialog. Only a successful save notifies the host; a
                // failed one keeps the user here with a toast.
                progressDialog.dismiss();
                if (result.success) {
                    editListener.onProfileEdited(fields, updatedEnumFields);
                } else {
                    ToastUtil.showToast(getActivity(),getString(com.jaldelor.R.string.profile_edit_error));
                }

            }
        };
    }

    /**
     * Per-row state: the field, its selected index as a decimal string ("" when unset), and the
     * spinner adapter. The adapter is built once in addEnumState, so rebinding a recycled row does
     * not rebuild it.
     */
    private class EnumFieldState {
        public IGetProfileEx.EnumField enumField;
        public String selectedValue;
        public EnumSpinnerAdapter spinnerAdapter;
    }

    private class EnumFieldHolderFactory implements HolderFactory {
        @Override
        public ViewHolder createHolder() {
            return new EnumFieldHolder();
        }
    }

    /**
     * Binds an EnumFieldState into a label and a spinner. Rows may be recycled, so bind resets the
     * adapter, the listener and the selection each time from the state it is given.
     */
    private class EnumFieldHolder extends ListItemHolder {
        private Spinner spinner;
        private TextView label;

        @Override
        public void bindViews(View view) {
            spinner = (Spinner) view.findViewById(com.jaldelor.R.id.profileEditSpinner);
            label = (TextView) view.findViewById(com.jaldelor.R.id.profileEditLabel);
        }

        @Override
        public void bind(int position, Object item) {
            final EnumFieldState state = (EnumFieldState) item;
            spinner.setAdapter(state.spinnerAdapter);
            // The listener closes over this row's state, so it is replaced on every bind. Without
            // that, a recycled spinner would write into the previous field.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // For PF_language the spinner position is mapped to a language id through
                    // getLanguageId before it is stored. For every other field the position is
                    // stored as the index. The hidden "Not Set" item leaves the field unset.
                    if (i >= state.spinnerAdapter.getCount()) return;
                    // For example, with four options the count is four, so position 4, the hidden
                    // item, returns above before anything is stored.
                    int iVal = i;
                    if (state.enumField.id == com.jaldelor.R.string.PF_language) {
                        iVal = IGetProfileEx.Profile.getLanguageId(getActivity(), iVal);
                    }
                    state.selectedValue = Integer.toString(iVal);
                    // Writes straight into the EnumField object, which is the same object held in
                    // enumFields, so the save loop sees the choice without reading the spinner.
                    state.enumField.setValueIndex(iVal);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            label.setText(state.enumField.getLabel(getActivity()));
            // An empty selectedValue selects the hidden last item at index getCount(), which shows
            // the "Not Set" hint. Otherwise the field's current index string is parsed into a
            // spinner position.
            if (state.enumField instanceof IGetProfileEx.EnumField) {
                if (state.selectedValue.equals("")) {
                    spinner.setSelection(state.spinnerAdapter.getCount());
                } else {
                    int index = Integer.parseInt(state.enumField.getValueIndex(getActivity()));
                    spinner.setSelection(index);
                }
            }
        }

        /**
         * Every row uses the same layout.
         */
        @Override
        public int getLayoutId(Object item) {
            return com.jaldelor.R.layout.list_item_profile_edit_enum;
        }
    }


    // The last item ("Not Set") is hidden from the list and shown as a hint when selected
    private class EnumSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Starts empty. addEnumState adds the options and the trailing entry.
         */
        public EnumSpinnerAdapter(Context context, int mResource) {
            super(context, mResource);
        }

        /**
         * Reports one fewer than the stored items, so the dropdown never lists the last entry,
         * while getItem and getView can still reach it at index getCount().
         */
        @Override
        public int getCount() {
            return super.getCount() - 1;
        }

        /**
         * At the hidden position the text is cleared and the entry's string becomes the hint, so
         * an unset field shows "Not Set" styled as a hint rather than as a chosen value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = super.getView(position, convertView, parent);
            if (position == getCount()) {
                TextView textView = (TextView) resultView.findViewById(android.R.id.text1);
                textView.setText("");
                textView.setHint(getItem(position));
            }
            return resultView;
        }
    }

    /**
     * Implemented by the host to receive the saved fields: the full text field list, and only
     * those enum fields that were sent.
     */
    public interface ProfileEditListener {
        void onProfileEdited(ArrayList<IGetProfileEx.Field> fields,
                             ArrayList<IGetProfileEx.EnumField> enumFields);
    }
}
