/*
 * Shows the result of linking Facebook on a layout declared in XML, hence the AttributeSet
 * constructor. Success sets the text of the tvFacebookState child; a failure or a missing
 * connection shows a long toast.
 */
package com.valberex.architecture.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.fragment.FacebookConnectViewPresenter;

/**
 * The root of the profile settings; it shows how linking Facebook went.
 */
public class UserProfileSettingsView extends LinearLayout implements FacebookConnectViewPresenter {

    public UserProfileSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * tvFacebookState is looked up on every call, so it must exist as a TextView child of this
     * layout.
     */
    @Override
    public void showFacebookConnected() {
        ((TextView) findViewById(R.id.tvFacebookState)).setText(R.string.text_facebook_connected);
    }

    @Override
    public void notifyFacebookConnectFailed(RequestError requestError, String message) {
        // A RequestError's own message takes precedence; the message argument is used only when
        // requestError is null.
        Toast.makeText(getContext(), requestError == null ? message : requestError.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyInternetNotAvailable() {
        Toast.makeText(getContext(), R.string.text_no_internet, Toast.LENGTH_LONG).show();
    }
}
