// Stand-in for Facebook's sign-in service: where a phone's Facebook login activity would sign the
// person in, this answers the Facebook SDK's login request with an access token, as that
// activity's result. The backend stand-in takes the token as the person's identity.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.valberex.architecture.R;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

public final class FacebookLoginService {
    private FacebookLoginService() {
    }

    /**
     * Answers the login the caller started (Facebook's login activity, started for a result) with
     * the given token.
     */
    public static void signIn(Activity caller, String token) throws Exception {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals("com.facebook.FacebookActivity"));
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Date expires = new Date(System.currentTimeMillis() + 3_600_000L);
        AccessToken accessToken = new AccessToken(token, caller.getString(R.string.facebook_app_id), "1000",
                Collections.singletonList("email"), null, null, null, expires, new Date(), expires);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, accessToken));
        shadowOf(caller).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtras(extras));
    }
}
