package saver.status.saver;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * A JzvdStd subclass that, after the parent's onAutoCompletion() runs, also calls startVideo().
 */
public class Auto_Play_Video extends JzvdStd {

    public Auto_Play_Video(Context context) {
        super(context);
    }

    public Auto_Play_Video(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAutoCompletion() {
        // Parent behaviour runs before startVideo(), so startVideo() sees whatever state super.onAutoCompletion() left.
        super.onAutoCompletion();
        startVideo();
    }
}
