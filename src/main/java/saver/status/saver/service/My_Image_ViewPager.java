/*
 * Plain ViewPager subclass with the two standard constructors, so the viewer's pager can be
 * created in code or inflated from a layout with attributes.
 */
package saver.status.saver.service;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image viewer.
 */
public class My_Image_ViewPager extends ViewPager {

    public My_Image_ViewPager(Context context) {
        super(context);
    }

    public My_Image_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
