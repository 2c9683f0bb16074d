/*
 * Shows a swipeable list of status videos, one player fragment per page, and wires the floating
 * menu actions for the shown video. onCreate reads the MediaItem list and start index from the
 * intent, closes at once when the list is missing or empty, and then builds the pager. The menu
 * listeners read the package-private mediaList and pager fields to find the current video.
 * Playback starts in two places: onCreateView starts only the page at startPosition, guarded by
 * the static autoPlayed flag, and setUserVisibleHint starts a page when it becomes visible and
 * resets it when hidden.
 */
package saver.status.saver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;

import saver.status.saver.adapter.MediaItem;

public class Video_Activity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Package-private so the listeners can read the list. getCount reads it on every pass, so it
     * must be non-null once the adapter is attached.
     */
    ArrayList<MediaItem> mediaList;
    ViewPager pager;
    VideoPagerAdapter pagerAdapter;
    /**
     * Page to open first and to auto-play, taken from the "POS" extra, 0 when absent.
     */
    int startPosition = 0;
    /**
     * Static, so it is shared by every fragment and survives across activity instances. onCreate
     * clears it so each new screen auto-plays its start page once.
     */
    public static boolean autoPlayed  =false;

    /**
     * Asks for confirmation before deleting. The same DeleteClickListener handles both buttons and
     * is told which one by the dialog.
     */
    void showDeleteDialog() {
        DeleteClickListener listener = new DeleteClickListener(this);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to Delete?");
        builder.setPositiveButton("Yes", listener);
        builder.setNegativeButton("No", listener);
        builder.show();
    }


    public class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return VideoPageFragment.newInstance(mediaList.get(position).path, position);
        }
    }


    /**
     * One video page. The path travels under "section_number" and the index under
     * "section_number_pos" in its arguments, which the fragment manager keeps across re-creation.
     */
    public static class VideoPageFragment extends androidx.fragment.app.Fragment {
        Auto_Play_Video player;
        /**
         * True while this page has been started, so pause and destroy only reset a player that was
         * playing.
         */
        private  boolean playbackStarted = false;

        public static VideoPageFragment newInstance(String path, int page) {
            VideoPageFragment fragment = new VideoPageFragment();
            Bundle args = new Bundle();
            args.putString("section_number", path);
            args.putInt("section_number_pos", page);
            fragment.setArguments(args);

            return fragment;
        }



        @Override
        public void onDestroy() {
            super.onDestroy();
            if(playbackStarted)
                player.reset();
            cn.jzvd.Jzvd.releaseAllVideos();
        }

        @Override
        public void onPause() {
            super.onPause();
            if(playbackStarted)
                player.reset();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.video_viewpager, container, false);

            player = rootView.findViewById(R.id.player);

            // Glide's frame option is in microseconds, so the thumbnail is the video frame at 6000
            // µs, 6 ms in.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().frame(6000L);
            com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(getContext()).asBitmap();
            requestBuilder.load(Uri.fromFile(new File(getArguments().getString("section_number"))));
            requestBuilder.apply(requestOptions);
            requestBuilder.into(player.thumbImageView);



            Uri videoUri = Uri.fromFile(new File(getArguments().getString("section_number")));
            cn.jzvd.Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
            // Every created page sets up its player, and because the pager keeps at least one
            // neighbour alive, several pages are created at once. Only the page whose index equals
            // startPosition may start, and only while autoPlayed is false; the host must be a
            // Video_Activity for the cast to hold.
            player.setUp(videoUri.toString(), "", 0);
            if(autoPlayed==false) {
                if(((Video_Activity)getContext()).startPosition == getArguments().getInt("section_number_pos")) {
                    player.startVideo();
                    autoPlayed=true;
                    playbackStarted = true;
                }
            }

            return rootView;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser){
            super.setUserVisibleHint(isVisibleToUser);
              // The pager calls this as the current page changes. A visible page with a view is
              // set up and started. A hidden page, or one reported before its view exists, is
              // marked not playing and, if it has a player, reset.
              if((getView()!=null) && (isVisibleToUser))    {
                  playbackStarted = true;

                  if (player != null) {
                      Uri videoUri = Uri.fromFile(new File(getArguments().getString("section_number")));
                      cn.jzvd.Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
                      player.setUp(videoUri.toString(), "", 0);

                          player.startVideo();
                          Log.d(MainActivity.logTag, "Showing  " + getArguments().getInt("section_number_pos") + " player " + getArguments().getString("section_number"));


                  } else {
                      Log.d(MainActivity.logTag, "Showing  " + getArguments().getInt("section_number_pos") + " player null");
                  }
                  Log.d(MainActivity.logTag, "Showing  " + getArguments().getInt("section_number_pos"));


                }
              else{
                  playbackStarted = false;
                  if (player != null) {

                      player.reset();
                      cn.jzvd.Jzvd.releaseAllVideos();
                  }
                  Log.d(MainActivity.logTag, "Not showing  " + getArguments().getInt("section_number_pos"));
              }


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_1);
        if (getIntent()!=null) {
            Log.d(MainActivity.logTag, "in");
            mediaList = getIntent().getParcelableArrayListExtra("ARRAYLIST");
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startPosition = extras.getInt("POS", 0);
            }
            // A missing or empty list closes the activity before the pager is built, so getCount
            // never sees a null list.
            if(mediaList==null || mediaList.size()==0)
            {
                Log.d(MainActivity.logTag, "sec "+(mediaList == null ? null : mediaList.size()));
                finish();
                return;
            }
        }
        else
        {
            Log.d(MainActivity.logTag, "null");
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.container);
        // Cleared before the adapter is set, so this screen's start page may auto-play even if an
        // earlier screen already did.
        autoPlayed=false;
        // ViewPager raises any limit below 1 to 1, so the pages on each side of the current one
        // are still created.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(startPosition);
        setupFabListeners();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video__activity_1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void setupFabListeners() {
        FloatingActionMenu fam = findViewById(R.id.floatingMenu);

        FloatingActionButton repost = findViewById(R.id.fab_repost);
        FloatingActionButton save = findViewById(R.id.fab_save_gallery);
        FloatingActionButton delete = findViewById(R.id.fab_delete);
        FloatingActionButton share = findViewById(R.id.fab_share);
        FloatingActionButton setAs = findViewById(R.id.fab_setas);

        delete.setOnClickListener(new VideoDeleteListener(this, fam));

        repost.setOnClickListener(new VideoWhatsAppShareListener(this, fam));

        save.setOnClickListener(new VideoSaveToGalleryListener(this, fam));

        setAs.setOnClickListener(new VideoSetAsListener(this,fam));

        share.setOnClickListener(new ShareClickListener(this,fam));

    }


    /**
     * Restarts this screen at the current page with the current list. An empty list closes it
     * instead, since a new screen would close itself anyway.
     */
    void restartWithPosition() {
        int index = pager.getCurrentItem();
        if(mediaList.size()==0)
        {
            finish();
            return ;
        }
        Intent intent = new Intent(Video_Activity.this, Video_Activity.class);
        intent.putExtra("ARRAYLIST", mediaList);
        intent.putParcelableArrayListExtra("ARRAYLIST", mediaList);
        intent.putExtra("POS", index);
        startActivity(intent);
        finish();
    }
}
