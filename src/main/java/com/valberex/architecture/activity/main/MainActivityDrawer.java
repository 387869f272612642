package com.valberex.architecture.activity.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer, which holds the menu.
 */
public class MainActivityDrawer extends DrawerLayout {

    public MainActivityDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
