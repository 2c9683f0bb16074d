/*
 * Hosts a preference screen, built from R.xml.preferences, inside the R.id.content container of
 * its layout.
 */
package saver.status.saver;

import android.os.Bundle;

public class Settings_Activity extends androidx.appcompat.app.AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second copy on top.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content, new SettingsFragment());
            fragmentTransaction.commit();
        }
    }

    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
