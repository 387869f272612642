/*
 * Shows a contact-support dialog when the presenter asks: the details as the message, plus an
 * e-mail button and a web button. The class extends LinearLayout rather than BaseView, so it calls
 * BaseView's static styleAndShowDialog, which sets the title, creates the dialog and shows it.
 */
package com.valberex.architecture.view.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.user.fragment.ContactSupportViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * The root of the menu; it offers the ways to contact support.
 */
public class TopMenuView extends LinearLayout implements ContactSupportViewPresenter {

    public TopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * E-mail opens the mail app with the details in the message; Web opens the support page.
     */
    @Override
    public void showContactOptions(String email, String url, String details) {
        // ACTION_SENDTO with a mailto URI is handled by mail apps; the subject is the app name and
        // the body repeats the details. The web button passes url to Utils.openUrl.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(details)
                .setPositiveButton(R.string.btn_email, (dialog, which) -> getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                        .putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, details)))
                .setNeutralButton(R.string.btn_web, (dialog, which) -> Utils.openUrl(getContext(), url));
        BaseView.styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_contact_support));
    }
}
