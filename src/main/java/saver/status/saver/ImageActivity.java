/*
 * Full-screen image viewer that pages through a list of image items passed in the launching
 * Intent. onCreate reads the list and the start position and finishes at once if the list is
 * missing or empty. Otherwise it builds the pager and the floating action buttons. The pager
 * adapter reads mediaList from the enclosing activity, so the list must be set before setupAdapter
 * runs.
 */
package saver.status.saver;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;

import saver.status.saver.adapter.ImageItem;
import saver.status.saver.service.My_Image_ViewPager;

public class ImageActivity extends androidx.appcompat.app.AppCompatActivity {

    My_Image_ViewPager viewPager;
    ArrayList<ImageItem> mediaList;
    int startPosition =0;

    /**
     * One listener serves both buttons. DialogInterface passes it the pressed button's identifier,
     * which is the only way it can tell Yes from No.
     */
    void showDeleteDialog() {
        DialogInterface.OnClickListener listener = new ImageDeleteConfirmListener(this);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to Delete?");
        builder.setPositiveButton("Yes", listener);
        builder.setNegativeButton("No",listener);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        viewPager = findViewById(R.id.viewpager);
        if(getIntent()!=null){
            Log.d(MainActivity.logTag, "in");
            // The list comes from the "ARRAYLIST" extra, and the start page comes from "POS",
            // which falls back to 0 when absent.
            mediaList = getIntent().getParcelableArrayListExtra("ARRAYLIST");
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null)
                startPosition = bundle.getInt("POS",0);
            // Finishing and returning here keeps setupAdapter from running, so getCount never sees
            // a null list.
            if(mediaList==null || mediaList.size()==0){
                Log.d(MainActivity.logTag,"sec " + (mediaList == null ? 0 : mediaList.size()) );
                finish();
                return;
            }
        } else {
            Log.d(MainActivity.logTag,"null");
            finish();
            return;
        }
        setupAdapter();
        setupActionButtons();
    }

    /**
     * Each of the five buttons gets its own listener, built with this activity and the enclosing
     * menu.
     */
    void setupActionButtons(){
        FloatingActionMenu fam = findViewById(R.id.floatingMenu);
       FloatingActionButton fab_delete = findViewById(R.id.fab_delete);
       fab_delete.setOnClickListener(new ImageDeleteListener(this,fam));
       FloatingActionButton fab_repost = findViewById(R.id.fab_repost);
       fab_repost.setOnClickListener(new ImageWhatsAppShareListener(this,fam));
       FloatingActionButton fab_save_gallery = findViewById(R.id.fab_save_gallery);
       fab_save_gallery.setOnClickListener(new ImageSaveListener(this,fam));
       FloatingActionButton fab_setas = findViewById(R.id.fab_setas);
       fab_setas.setOnClickListener(new ImageSetAsListener(this,fam));
       FloatingActionButton fab_share = findViewById(R.id.fab_share);
       fab_share.setOnClickListener(new ImageShareListener(this,fam));
    }

    ImageActivity.ImagePagerAdapter pagerAdapter;
    void setupAdapter(){
        pagerAdapter = new ImageActivity.ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the page given by "POS"; for example, POS 3 opens on the fourth image.
        viewPager.setCurrentItem(startPosition);
    }

    class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        Context context; 
        LayoutInflater inflater;

        public ImagePagerAdapter(Context mContext) {
            context = mContext;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough. The cast requires the root of image_viewpager to be a
            // LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.image_viewpager, container,
                    false);
            PhotoView imageView =  itemView.findViewById(R.id.imageView);
            // Glide loads the file at the item's path into the PhotoView, with the path wrapped as
            // a file Uri.
            com.bumptech.glide.Glide.with(context)
                    .load(Uri.fromFile(new File(mediaList.get(position).path)))
                    .into(imageView);
            // Under the PagerAdapter contract, instantiateItem must add the page view to the
            // container itself.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, when the pager drops that page.
            container.removeView((LinearLayout) object);
        }
    }
}
