package saver.status.saver;

import android.content.Context;
import android.util.AttributeSet;

import c.a.y;

/**
 * A y subclass that, after the parent's l() runs, also calls F().
 */
public class Auto_Play_Video extends y {

    public Auto_Play_Video(Context context) {
        super(context);
    }

    public Auto_Play_Video(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void l() {
        // Parent behaviour runs before F(), so F() sees whatever state super.l() left.
        super.l();
        F();
    }
}
