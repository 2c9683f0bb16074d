/*
 * Main screen: a navigation drawer, a toolbar and a two-tab pager, all wired up only after storage
 * permission is held. onCreate sets the layout, then either calls setupDrawer or shows a
 * non-cancellable permission dialog; the permission-result callback calls setupDrawer once a grant
 * arrives. Drawer items open the store page, show text dialogs, open settings, or write a set of
 * preferences and launch Genric_Status. Each onResume starts or stops FileObserverService to match
 * three stored preferences.
 */
package saver.status.saver;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import saver.status.saver.callback.StatusFragment;
import saver.status.saver.callback.StatusListFragment;
import saver.status.saver.service.FileObserverService;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Also used as the log tag by other activities, such as ImageActivity.
     */
    public static String logTag= "WHATST";
    public static String appName= "Status Saver";

    /**
     * Same check as in Genric_Status. On API 23 and above, read and write external storage must
     * both already be granted; below 23 the method returns true because those permissions are
     * granted at install.
     */
    public static boolean hasStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((readPermission != PackageManager.PERMISSION_GRANTED) || (writePermission != PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * On API 21 and above, the builder uses the platform Material alert theme; older devices get
     * the default dialog theme. The dialog has a single "ok" button.
     */
    void showMessageDialog(String title, String message){
        androidx.appcompat.app.AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("ok",new MainNoOpListener(this));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        // Feedback and rate both open the store page for this package, or show a toast when no
        // app store is installed.
        if (id == R.id.nav_feedback) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_app_features) {
            showMessageDialog("App Features",getString(R.string.appfeatures));
        } else if (id == R.id.nav_rateit) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_setting) {
            // Settings opens Settings_Activity directly and writes no preferences.
            intent = new Intent(this, Settings_Activity.class);
            startActivity(intent);
        } else if (id == R.id.nav_dual_status) {
            // Each status branch below writes the same seven boolean preferences, then opens
            // Genric_Status. The gallery flag is always true and exactly one of the other six is
            // true. For example, nav_gb_wa_statuses leaves gallery and pref_show_gb_status_genric
            // true and the other five false. Every flag is written explicitly, so no value from an
            // earlier choice survives. Each put uses its own editor and apply(). apply() updates
            // the in-memory preferences at once, so Genric_Status reads the new values even though
            // the disk writes happen later.
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            preference.edit().putBoolean(getString(R.string.pref_show_gallery_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_saved_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_dual_status_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_gb_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_business_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric),false).apply();
            intent = new Intent(this,Genric_Status.class);
            startActivity(intent);
        } else if (id == R.id.nav_saved_status) {
            // Unlike the other branches, the saved-status choice sets the saved flag to true and
            // every other non-gallery flag to false.
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            preference.edit().putBoolean(getString(R.string.pref_show_gallery_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_saved_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_dual_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_gb_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_business_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric),false).apply();
            intent = new Intent(this,Genric_Status.class);
            startActivity(intent);
        } else if (id == R.id.nav_gb_wa_statuses) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            preference.edit().putBoolean(getString(R.string.pref_show_gallery_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_saved_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_dual_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_gb_status_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_business_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric),false).apply();
            intent = new Intent(this,Genric_Status.class);
            startActivity(intent);
        } else if (id == R.id.nav_bus_wa_statuses) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            preference.edit().putBoolean(getString(R.string.pref_show_gallery_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_saved_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_dual_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_gb_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_business_status_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric),false).apply();
            intent = new Intent(this,Genric_Status.class);
            startActivity(intent);
        } else if (id == R.id.nav_pa_wa_statuses) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            preference.edit().putBoolean(getString(R.string.pref_show_gallery_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_saved_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_dual_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_gb_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_business_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_status_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric),false).apply();
            intent = new Intent(this,Genric_Status.class);
            startActivity(intent);
        } else if (id == R.id.nav_pa_lit_wa_statuses) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            preference.edit().putBoolean(getString(R.string.pref_show_gallery_genric),true).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_saved_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_dual_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_gb_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_business_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_status_genric),false).apply();
            preference.edit().putBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric),true).apply();
            intent = new Intent(this,Genric_Status.class);
            startActivity(intent);
        }
        // The drawer closes whatever item was picked, including ids that match no branch.
        // Returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    /**
     * Must run after setContentView. The toolbar becomes the support action bar before the toggle
     * is built, so the toggle can place its drawer icon on it. syncState matches that icon to the
     * drawer's current open or closed state. Clearing the title is wrapped in a try, so a failure
     * there does not stop the rest of the setup.
     */
    void setupDrawer(){
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            this.setTitle("");
        } catch (Exception e){
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The pager and the tabs are linked both ways, as in Genric_Status: swipes move the tab
        // indicator and tab taps move the pager.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Same two fragments as in Genric_Status, but created with argument 0 instead of 1.
            // Position 0 is StatusFragment; any other position, here only 1, is
            // StatusListFragment.
            if(position==0){
                return StatusFragment.newInstance(0);
            } else {
                return StatusListFragment.newInstance(0);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly, because super is not called; it always shows
        // this exit dialog, and each button gets a listener built with this activity. The platform
        // AlertDialog is used here rather than the AppCompat one used elsewhere in the class.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Do you Really Want to exit?");
        builder.setMessage(" Please Rate this App ?");
        builder.setPositiveButton("Rate App", new RateAppListener(this));
        builder.setNegativeButton("Quit", new MainCloseListener(this));
        builder.show();
        // The drawer is closed only if it is open, and only after the exit dialog has already been
        // shown.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so setupDrawer can find its views. Without permission, the
        // toolbar, drawer and tabs stay unwired until onRequestPermissionsResult.
        setContentView(R.layout.activity_main);
        if(hasStoragePermissions(this)){
            setupDrawer();
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true; any other item is passed to the superclass.
        if (id == R.id.action_settings) {
            startActivity( new Intent(this,Settings_Activity.class) );
            return true;
        } else if (id == R.id.action_help){
            showMessageDialog("How to use?",getString(R.string.apphelp));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As in Genric_Status, one granted entry is enough to call setupDrawer. An empty results
        // array, as after a cancelled request, reaches the toast. requestCode is not checked.
        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                setupDrawer();
                return;
            }
        }
        Toast.makeText(this,"Permission Not Granted",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including after leaving
        // Settings_Activity. That keeps the service's running state in line with the current
        // preference values.
        restartFileObserverService();
    }

    private static final int REQUEST_CODE = 2;
    /**
     * Asks for both storage permissions in one request under REQUEST_CODE and returns false while
     * that request is pending. Returns true when both are held or the API is below 23.
     */
    public boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((readPermission != PackageManager.PERMISSION_GRANTED) || (writePermission != PackageManager.PERMISSION_GRANTED)) {
                String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                androidx.core.app.ActivityCompat.requestPermissions(this, perms, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * The service is wanted when any of three preferences is true. Each defaults to false when
     * unset, so with no stored values the service is stopped. Example: notify false, auto-save
     * image true and auto-save video false gives true, so the service is restarted.
     */
    void restartFileObserverService() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean isServiceNeedsToRun = preference.getBoolean(getString(R.string.pref_notify), false);
        boolean autoSaveStatusImages = preference.getBoolean(getString(R.string.pref_auto_save_image), false);
        boolean autoSaveStatusVideos = preference.getBoolean(getString(R.string.pref_auto_save_video), false);
        if(isServiceNeedsToRun || autoSaveStatusImages || autoSaveStatusVideos) {
            Intent fileObserved = new Intent(getBaseContext(), FileObserverService.class);
            // Stopping before starting means a running instance is stopped and created again,
            // rather than only receiving a new start command. stopService on a service that is not
            // running does nothing.
            stopService(fileObserved);
            startService(fileObserved);
        } else {
            Intent fileObserved = new Intent(getBaseContext(), FileObserverService.class);
            stopService(fileObserved);
        }
    }

    void showPermissionDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage( "Status Saver Needs Storage Permission. \n\nPlease Grant Permission");
        builder.setPositiveButton("yes", new MainRetryListener(this));
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so
        // the user must pick yes or no. Genric_Status's version of this dialog does not set this.
        builder.setCancelable(false);
        builder.setNegativeButton("No", new MainCloseListener(this));
        builder.create().show();
    }
}
