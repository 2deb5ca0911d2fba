/*
 * Settings screen hosting a PreferenceFragment built from R.xml.pref_general. When the fragment is
 * created, it fills a category-lock multi-select and a first-tab list from SolidIPTV.categories,
 * and it shows the chosen entry of the list preferences as their summary. Changing the category
 * lock sets the static settingsChanged flag. While that flag is set, both the up button and back
 * start MainActivity with CLEAR_TOP and NEW_TASK instead of just finishing.
 */
package com.lorratec.streamzz;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.tracking.analytics.events.Analytics;
import com.tracking.analytics.events.AnalyticsEvent;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static, so the fragment's listener can set it and the activity can read it.
     */
    protected static boolean settingsChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP brings MainActivity back with the activities above it, including this one,
            // cleared.
            if(settingsChanged)
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK));
            else finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(settingsChanged)
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK));
        else finish();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            MultiSelectListPreference categoryLockPreference = (MultiSelectListPreference) findPreference(getString(R.string.key_category_lock));

            // finish() does not end onCreate, so the code below still runs with whatever
            // categories exist.
            if (SolidIPTV.channels.size() == 0) {
                Toast.makeText(getActivity(), "no data available", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

            // Entries (labels) and entry values (ids as strings) are parallel arrays, so index i
            // describes the same category in both.
            String[] categoryNames = new String[SolidIPTV.categories.size()];
            String[] categoryIds = new String[SolidIPTV.categories.size()];

            try {
                for (int i = 0; i < SolidIPTV.categories.size(); i++) {
                    Category category = SolidIPTV.categories.get(i);

                    String catName = category.getName();
                    String id = String.valueOf(category.getId());

                    categoryIds[i] = id;
                    categoryNames[i] = catName;
                }
                categoryLockPreference.setEntries(categoryNames);
                categoryLockPreference.setEntryValues(categoryIds);
            } catch (Exception e) {
                e.printStackTrace();
            }

            categoryLockPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    settingsChanged = true;
                    // Returning true lets the new set be saved.
                    return true;
                }
            });

            ListPreference tabPref = (ListPreference) findPreference(getString(R.string.key_first_tab));

            // One extra slot holds the "None" choice, whose value is "-1", ahead of the
            // categories.
            String[] tabNames = new String[SolidIPTV.categories.size() + 1];
            String[] tabIds = new String[SolidIPTV.categories.size() + 1];
            tabNames[0] = "None";
            tabIds[0] = "-1";

            try {
                for (int i = 1; i < SolidIPTV.categories.size() + 1; i++) {
                    Category category = SolidIPTV.categories.get(i - 1);

                    String catName = category.getName();
                    String id = String.valueOf(category.getId());

                    tabIds[i] = id;
                    tabNames[i] = catName;
                }
                tabPref.setEntries(tabNames);
                tabPref.setEntryValues(tabIds);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Binding sets the initial summary from the stored value. The listener set next
            // replaces summaryListener, so it must delegate to it to keep the summary updated.
            bindPreferenceSummaryToValue(tabPref);
            // Logs the choice, then shows it as the summary.
            tabPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(newValue.toString());
                    // Logs the visible label, or "" when the value matches no entry.
                    String value = index >= 0 ? listPreference.getEntries()[index].toString() : "";
                    Analytics.getInstance().logEvent(new AnalyticsEvent("FavTab Set").putAttribute("name", value));
                    return summaryListener.onPreferenceChange(preference, newValue);
                }
            });

            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_default_player)));
        }

        /**
         * A field initialised at construction, so it already exists when onCreate uses it.
         * Returning true lets every change be saved.
         */
        Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {

                String stringValue = value.toString();

                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    // A value with no matching entry, such as the "" default, clears the summary.
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                } else {
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        private void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(summaryListener);
            // Reads the stored value with the type the preference uses, defaulting to false or "".
            // Calling the listener directly only sets the summary and saves nothing.
            if (preference instanceof CheckBoxPreference) {
                summaryListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(), false));
            } else {
                summaryListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
            }

        }
    }
}
