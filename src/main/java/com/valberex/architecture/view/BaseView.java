package com.valberex.architecture.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Base of the app's views. Its companions call afterInject once the beans are set and afterViews
 * once the children exist.
 */
public class BaseView extends FrameLayout {
    private static String fontFamily;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setFontFamily(String fontFamily) {
        BaseView.fontFamily = fontFamily;
    }

    public static String getFontFamily() {
        return fontFamily;
    }

    protected void afterInject() {
    }

    protected void afterViews() {
    }

    /**
     * The string resource with the given name, or the name itself when there is none.
     */
    public String getStringByResId(String name) {
        int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
        return id == 0 ? name : getResources().getString(id);
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static AlertDialog styleAndShowDialog(Context context, AlertDialog.Builder builder, String title) {
        builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
