/*
 * Second status screen with two tabs, shown only once storage permission is held. onCreate sets
 * the layout, then either builds the tab pager at once or asks for permission in a dialog. The
 * permission-result callback builds the pager once a grant arrives. Its tabs use the same two
 * fragment types as MainActivity's pager, but they are created with argument 1 instead of 0.
 */
package saver.status.saver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import saver.status.saver.callback.StatusFragment;
import saver.status.saver.callback.StatusListFragment;

public class Genric_Status extends androidx.appcompat.app.AppCompatActivity {

    /**
     * On API 23 and above, read and write storage must both be granted at run time. Older versions
     * grant them at install, so the method returns true there.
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

    private ViewPager viewPager;
    private StatusPagerAdapter pagerAdapter;

    /**
     * Must run after setContentView, because it looks up the pager and tab views. A failure while
     * clearing the title is caught and ignored, so the pager is still built.
     */
    void setupViewPager(){
        try {
            this.setTitle("");
        } catch (Exception e){
        }
        pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout =  findViewById(R.id.tabs);
        // The two listeners link both ways: swiping the pager moves the tab indicator, and tapping
        // a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    public class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Position 0 gives StatusFragment, and any other position gives StatusListFragment;
            // since getCount returns 2, that other position is only 1.
            if(position==0){
                return StatusFragment.newInstance(1);
            } else {
                return StatusListFragment.newInstance(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genric_main);
        // The check comes after setContentView so that setupViewPager can find its views.
        if(hasStoragePermissions(this)){
            setupViewPager();
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pager is built as soon as any single entry is granted. An empty results array, as
        // after a cancelled request, falls through to the toast. requestCode is not checked.
        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                setupViewPager();
                return;
            }
        }
        Toast.makeText(this,"Permission Not Granted",Toast.LENGTH_LONG).show();
    }

    private static final int REQUEST_CODE = 2;

    /**
     * Requests both permissions together under REQUEST_CODE and returns false while that request
     * is pending. Returns true when both are already held or the API is below 23.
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

    void showPermissionDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage( "Status Saver Needs Storage Permission for Saving Status. \n\nPlease Grant Storage Permission");
        builder.setPositiveButton("yes", new GenericRetryListener(this));
        builder.setNegativeButton("No", new GenericFinishListener(this));
        builder.create().show();
    }
}
