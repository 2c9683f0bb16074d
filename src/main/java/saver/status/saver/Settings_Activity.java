package saver.status.saver;

import android.os.Bundle;

public class Settings_Activity extends androidx.appcompat.app.o  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            androidx.fragment.app.E fragmentTransaction = h().a();
            fragmentTransaction.a(R.id.content, new SettingsFragment());
            fragmentTransaction.c();
        }
    }

    public static class SettingsFragment extends androidx.preference.q {

        @Override
        public void a(Bundle savedInstanceState, String rootKey) {
            // Preference screen built entirely from the preferences XML resource.
            f(R.xml.preferences);
        }
    }
}
