/*
 * Edits the search filters, keeps them in the "acc3_searchPreferences" SharedPreferences file, and
 * turns them into request parameters. onCreateView fills the age, sex/seeking, language and
 * country spinners, the online checkbox and the username field from the saved values. Spinner
 * changes go into filterBundle through onItemSelected. The search button finishes the remaining
 * keys, saves them, swaps the language position for a language id and hands the bundle to the
 * host's FilterListener. The static loadFilters rebuilds the same bundle from preferences, and
 * appendFilterParams turns a bundle into query parameters. The host must implement both
 * TitleChanger and FilterListener, which onAttach enforces.
 */
package com.jaldelor.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.util.AnalyticsHelper;

import java.util.HashMap;

public class SearchFilterFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Assigned in onCreateView, so saveFilters, and with it resetFilters and applySearch, only
     * work after the view has been created.
     */
    private SharedPreferences prefs;

    /**
     * Holds the current value for each key in FILTER_KEYS. PF_language holds the spinner position
     * until applySearch saves it; after saving, applySearch replaces it with a language id.
     */
    private Bundle filterBundle = new Bundle();

    private Spinner ageSpinner, sexSeekingSpinner, languageSpinner, countrySpinner;

    private CheckBox onlineNowCheckBox;

    private EditText usernameInput;

    private Button searchButton, clearButton;

    private FilterListener filterListener;
    private TitleChanger titleChanger;

    /**
     * Every save, load and query-building loop walks these keys in this order, so a filter is only
     * persisted or sent if its key is listed here.
     */
    private static final String[] FILTER_KEYS = new String[] {"PF_sex", "PF_seeking", "PF_country",
            "PF_language", "DPF_age", "DPF_online", "DPF_username~"};

    /**
     * Returns every widget to its first entry and replaces the bundle with only the country, age
     * and language defaults, taken from the first entry of each array. The other keys are then
     * missing, so saveFilters writes null for them, which SharedPreferences.Editor treats as
     * removing the key.
     */
    private void resetFilters() {
        ageSpinner.setSelection(0);
        sexSeekingSpinner.setSelection(0);
        languageSpinner.setSelection(0);
        countrySpinner.setSelection(0);
        onlineNowCheckBox.setChecked(false);
        usernameInput.setText("");

        filterBundle = new Bundle();
        filterBundle.putString("PF_country", getResources().getStringArray(R.array.country)[0]);
        filterBundle.putString("DPF_age", getResources().getStringArray(R.array.age)[0]);
        filterBundle.putString("PF_language", getResources().getStringArray(R.array.languageIds)[0]);

        saveFilters();
    }

    public static SearchFilterFragment newInstance() {
        SearchFilterFragment instance = new SearchFilterFragment();
        return instance;
    }

    /**
     * Copies each key's bundle value into preferences, a missing key giving null. commit writes
     * synchronously, so the stored values are in place before applySearch goes on to convert the
     * language.
     */
    private void saveFilters() {
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < FILTER_KEYS.length; i++) {
            String key = FILTER_KEYS[i];
            editor.putString(key, filterBundle.getString(key));
        }
        editor.commit();
    }

    /**
     * Completes the keys that onItemSelected does not track, saves them, converts the language,
     * and passes the bundle to the listener; the order of these steps decides what ends up in
     * preferences versus what is sent.
     */
    private void applySearch() {
        // Username-specific filter handling
        String userNameValue = usernameInput.getText().toString();
        // A non-empty name gets a trailing "%" before it is stored, for example "  bob " becomes
        // "bob%". A blank field stays "". onCreateView strips the "%" again when refilling the
        // field.
        userNameValue = userNameValue.trim();
        if (userNameValue != null && !userNameValue.equals("")) {
            userNameValue += "%";
            AnalyticsHelper.trackEvent(getActivity(), R.string.GA_DiscoverSearchFilterUsedUsername);
        }
        filterBundle.putString("DPF_username~", userNameValue);

        // "1" means online only and "0" means everyone. onCreateView reads it back the same way,
        // checking the box when the value is "1".
        filterBundle.putString("DPF_online", onlineNowCheckBox.isChecked() ? "1" : "0");

        if (onlineNowCheckBox.isChecked()) AnalyticsHelper.trackEvent(getActivity(), R.string.GA_DiscoverSearchFilterOnlineNow);

        // Takes the language position straight from the spinner, so the value is current even if
        // no selection event has updated the bundle.
        filterBundle.putString("PF_language", Integer.toString(languageSpinner.getSelectedItemPosition()));
        // Saving before the conversion below keeps the spinner position in preferences, which is
        // what onCreateView passes to setSelection.
        saveFilters();

        String langIdValue;
        // Parses the saved position and maps it through getLanguageId. A non-numeric value falls
        // back to "0", which appendFilterParams leaves out of the query.
        try {
            langIdValue = filterBundle.getString("PF_language");
            filterBundle.putString("PF_language",
                    String.valueOf(IGetProfileEx.Profile.getLanguageId(getActivity(), Integer.parseInt(langIdValue))));
        } catch (NumberFormatException nfe) {
            filterBundle.putString("PF_language", "0");
        }

        HashMap<String, String> groupsLogFiltersMap = new HashMap<>();
        for (int i = 0; i < FILTER_KEYS.length; i++) {
            String key = FILTER_KEYS[i];
            String value = filterBundle.getString(key);
            if (value != null && !value.equals("All") && !value.equalsIgnoreCase("")) {
                groupsLogFiltersMap.put(key, value);
            }
        }

        filterListener.onFiltersApplied(filterBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        titleChanger.changeTitle(getResources().getString(R.string.labelSearchFilter));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.age:
                filterBundle.putString("DPF_age", (String) parent.getSelectedItem());
                break;
            case R.id.sexSeekingSex:
                String sexValue = "";
                String seekingValue = "";
                // Splits one combined list position into two values, for example position 2 gives
                // sex "1" and seeking "0". A position outside 0 to 6 leaves both empty.
                // sexSeekingIndex performs the reverse mapping.
                switch (position) {
                    case 0:
                        sexValue = "";
                        seekingValue = "";
                        break;
                    case 1:
                        sexValue = "1";
                        seekingValue = "";
                        break;
                    case 2:
                        sexValue = "1";
                        seekingValue = "0";
                        break;
                    case 3:
                        sexValue = "1";
                        seekingValue = "1";
                        break;
                    case 4:
                        sexValue = "0";
                        seekingValue = "";
                        break;
                    case 5:
                        sexValue = "0";
                        seekingValue = "1";
                        break;
                    case 6:
                        sexValue = "0";
                        seekingValue = "0";
                        break;
                }
                filterBundle.putString("PF_sex", sexValue);
                filterBundle.putString("PF_seeking", seekingValue);
                break;
            case R.id.country:
                filterBundle.putString("PF_country", (String) parent.getSelectedItem());
                break;
            case R.id.language:
                filterBundle.putString("PF_language", Integer.toString(parent.getSelectedItemPosition()));
                break;
        }
    }

    /**
     * Static so a caller can build the filter bundle without this fragment, for example
     * SearchListFragment when it is created. Each key is read with "" as the default. PF_language
     * is converted from the stored position to a language id, with "0" if that value is not a
     * number.
     */
    public static Bundle loadFilters(Context context) {
        Bundle filterBundle = new Bundle();
        SharedPreferences prefs = context.getSharedPreferences("acc3_searchPreferences", Context.MODE_PRIVATE);

        for (int i = 0; i < FILTER_KEYS.length; i++) {
            String key = FILTER_KEYS[i];
            // Read for every key but only used in the else branch; the language branch reads its
            // own value with a "0" default.
            String value = prefs.getString(key, "");
            if (key.equalsIgnoreCase("PF_language")) {
                String savedLanguageValue = prefs.getString("PF_language", "0");

                try {
                    filterBundle.putString("PF_language",
                            String.valueOf(IGetProfileEx.Profile.getLanguageId(context, Integer.parseInt(savedLanguageValue))));
                } catch (NumberFormatException nfe) {
                    filterBundle.putString("PF_language", "0");
                }
            } else {
                filterBundle.putString(key, value);
            }
        }

        return filterBundle;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            titleChanger = (TitleChanger) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TitleChangerActivity");
        }

        try {
            filterListener = (FilterListener) activity;
        } catch (ClassCastException ce) {
            throw new ClassCastException(activity.toString() + " must implement FilterActivity");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Uses one row layout for both the closed spinner and its dropdown. Entries come in array
     * order, so positions line up with the indices used in onItemSelected and sexSeekingIndex.
     */
    private void setupSpinner(Spinner spinnerToSetUp, int arrayId) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_profile_edit_enum_spinner);
        adapter.setDropDownViewResource(R.layout.list_item_profile_edit_enum_spinner);
        adapter.addAll(getResources().getStringArray(arrayId));

        spinnerToSetUp.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_search_filter, parent, false);

        // Same file name as loadFilters, so both read the values saveFilters writes.
        prefs = getActivity().getSharedPreferences(
                "acc3_searchPreferences", Context.MODE_PRIVATE);

        ageSpinner = root.findViewById(R.id.age);
        setupSpinner(ageSpinner, R.array.age);
        ageSpinner.setOnItemSelectedListener(this);
        String[] ageStringArray = getResources().getStringArray(R.array.age);
        // Restores the selection by case-insensitive text match against the array. If the stored
        // text matches no entry, the spinner keeps its initial position.
        String storedAgeValue = prefs.getString("DPF_age", ageStringArray[0]);
        for (int i = 0; i < ageStringArray.length; i++) {
            if (storedAgeValue.equalsIgnoreCase(ageStringArray[i])) {
                ageSpinner.setSelection(i);
                break;
            }
        }

        sexSeekingSpinner = root.findViewById(R.id.sexSeekingSex);
        setupSpinner(sexSeekingSpinner, R.array.sexSeekingSex);
        sexSeekingSpinner.setOnItemSelectedListener(this);
        String SexValue = prefs.getString("PF_sex", "");
        String SeekingValue = prefs.getString("PF_seeking", "");
        // Maps the stored pair back to a list position, for example sex "0" with seeking "1" gives
        // index 5.
        sexSeekingSpinner.setSelection(sexSeekingIndex(SexValue, SeekingValue));

        languageSpinner = root.findViewById(R.id.language);
        setupSpinner(languageSpinner, R.array.language);
        languageSpinner.setOnItemSelectedListener(this);
        String savedLang = prefs.getString("PF_language", "0");
        // An empty stored value is treated as position 0; otherwise the value is the spinner
        // position that applySearch saved before converting it.
        savedLang = savedLang.equals("") ? "0" : savedLang;
        languageSpinner.setSelection(Integer.parseInt(savedLang));

        countrySpinner = root.findViewById(R.id.country);
        setupSpinner(countrySpinner, R.array.country);
        countrySpinner.setOnItemSelectedListener(this);
        String[] countryStringArray = getResources().getStringArray(R.array.country);
        String storedValue = prefs.getString("PF_country", countryStringArray[0]);
        for (int i = 0; i < countryStringArray.length; i++) {
            if (storedValue.equalsIgnoreCase(countryStringArray[i])) {
                countrySpinner.setSelection(i);
                break;
            }
        }

        onlineNowCheckBox = root.findViewById(R.id.search_online_now);
        // Only the stored "1" checks the box; "0", missing or any other value leaves it unchecked.
        onlineNowCheckBox.setChecked(prefs.getString("DPF_online", "0").equals("1"));

        usernameInput = root.findViewById(R.id.search_username);
        String savedUsername = prefs.getString("DPF_username~", "");
        // Removes the "%" that applySearch appended, so "bob%" shows as "bob". Values of one
        // character are left as they are.
        if (savedUsername.length() > 1) savedUsername = savedUsername.replaceAll("%", "");
        usernameInput.setText(savedUsername);

        clearButton = root.findViewById(R.id.clear);
        clearButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                resetFilters();
            }
        });
        searchButton = root.findViewById(R.id.search);
        searchButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                applySearch();
            }
        });

        return root;
    }

    /**
     * Appends each key whose value is non-null, non-empty and not "All", trimming it first.
     * PF_language "0" is also skipped. For example, {PF_sex "1", PF_country "All", PF_language
     * "0"} yields only PF_sex=1.
     */
    public static void appendFilterParams(Uri.Builder builder, Bundle filterBundle) {
        // If no filters set, all values will be null and not appended to builder
        for (int i = 0; i < FILTER_KEYS.length; i++) {
            String key = FILTER_KEYS[i];
            String value = filterBundle.getString(key);
            if (value != null && !value.equals("All") && !value.equalsIgnoreCase("")) {
                if ("PF_language".equals(key) && value.equals("0")) continue;
                builder.appendQueryParameter(key, filterBundle.getString(key).trim());
            }
        }
    }

    /**
     * Inverse of the position mapping in onItemSelected. Any pair not listed, such as sex "2",
     * falls through to index 0.
     */
    private int sexSeekingIndex(String sexValue, String seekingValue) {
        int index = 0;
        if (sexValue.equalsIgnoreCase("") && seekingValue.equalsIgnoreCase("")) {
            return index;
        } else {
            if (sexValue.equalsIgnoreCase("1")) {
                if (seekingValue.equalsIgnoreCase("")) {
                    index = 1;
                } else if (seekingValue.equalsIgnoreCase("0")) {
                    index = 2;
                } else if (seekingValue.equalsIgnoreCase("1")) {
                    index = 3;
                }
            } else if (sexValue.equalsIgnoreCase("0")) {
                if (seekingValue.equalsIgnoreCase("")) {
                    index = 4;
                } else if (seekingValue.equalsIgnoreCase("1")) {
                    index = 5;
                } else if (seekingValue.equalsIgnoreCase("0")) {
                    index = 6;
                }
            }
        }
        return index;
    }

    /**
     * Implemented by the host activity; the bundle it receives carries a language id rather than a
     * spinner position.
     */
    public interface FilterListener {
        public void onFiltersApplied(Bundle filterBundle);
    }
}
