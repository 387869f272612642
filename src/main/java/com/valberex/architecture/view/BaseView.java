package com.valberex.architecture.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's views. Its companions call afterInject once the beans are set and afterViews
 * once the children exist.
 */
public class BaseView extends FrameLayout {
    private static String fontFamily;
    private final Map<String, Dialog> progressDialogs = new HashMap<>();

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
     * The string resource with the given name, or the name itself when there is none. Resources
     * are looked up in the code's package, which the app id (the package name) differs from.
     */
    public String getStringByResId(String name) {
        int id = getResIdByName(name, "string");
        return id == 0 ? name : getResources().getString(id);
    }

    /**
     * The id of the app's resource of this type and name, 0 when there is none. The resources keep
     * the code's package, which differs from the application id.
     */
    public int getResIdByName(String name, String type) {
        return getResources().getIdentifier(name, type, getResources().getResourcePackageName(R.string.btn_ok));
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

    /**
     * Tells the user that a request failed: the server's message, or the given one when the
     * request brought none.
     */
    public void showRequestErrorToast(RequestError requestError, String message) {
        String text = requestError == null || requestError.getMessage() == null ? message : requestError.getMessage();
        if (requestError != null && requestError.getStatusCode() == 0) {
            text = getResources().getString(R.string.text_no_internet);
        }
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the navigation icon on the toolbar; a tap that the handler does not consume goes Back.
     */
    public void setupSimpleToolbar(Toolbar toolbar, Drawable navigationIcon, NavigationClickHandler handler) {
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(v -> {
            if (!handler.onNavigationClicked() && getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * A progress dialog with the message, kept under the tag until hideProgressDialog.
     */
    public void showProgressDialog(int messageRes, String tag) {
        hideProgressDialog(tag);
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getResources().getString(messageRes));
        dialog.setCancelable(false);
        dialog.show();
        progressDialogs.put(tag, dialog);
    }

    public void hideProgressDialog(String tag) {
        Dialog dialog = progressDialogs.remove(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface NavigationClickHandler {
        boolean onNavigationClicked();
    }

    public static AlertDialog styleAndShowDialog(Context context, AlertDialog.Builder builder, String title) {
        builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
