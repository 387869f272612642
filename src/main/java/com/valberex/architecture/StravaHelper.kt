/*
 * Starts a Strava authorization in an external view and accepts the redirect that comes back.
 * stravaAuth must run first: it stores the listener and a fresh random state, and only then can
 * receivedResponse, reached directly or through redirectListener, pass an authorization code on. A
 * matching state is used once and then cleared.
 */
package com.valberex.architecture

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.security.SecureRandom

class StravaHelper {

    interface StravaHelperListener {
        fun onCodeReceived(code: String);
    }

    private lateinit var listener: StravaHelperListener

    /**
     * Holds the state value of the authorization in progress; while it is null, every incoming
     * redirect is ignored.
     */
    private var pendingState: String? = null

    fun stravaAuth(context: Context?, redirectUrl: String, clientId: String, listener: StravaHelperListener) {
        this.listener = listener
        val state = newState()
        // Stored before the view opens so a quick redirect can already be checked against it.
        pendingState = state
        val url = "https://www.strava.com/oauth/mobile/authorize"
        val uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", "app://$redirectUrl")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "activity:write,read")
                .appendQueryParameter("state", state)
                .build()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // With a null context nothing opens, yet the state stays pending.
        context?.startActivity(intent)
    }

    fun receivedResponse(data: Uri?) {
        val expectedState = pendingState
        if (data == null || expectedState == null || data.getQueryParameter("state") != expectedState) {
            return
        }
        // Cleared on a match, so a repeated redirect with the same state is dropped.
        pendingState = null
        data.getQueryParameter("code")?.apply {
            listener?.onCodeReceived(this)
        }
    }

    /**
     * Passes redirects straight to receivedResponse, which applies the state check.
     */
    val redirectListener = object : StravaRedirectIntentListener {
        override fun redirectReceived(data: Uri) {
            receivedResponse(data)
        }
    }

    interface StravaRedirectIntentListener {
        fun redirectReceived(data: Uri)
    }

    private fun newState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Each of the 16 bytes becomes two hex characters, so the state is 32 characters long; a
        // byte of 10 gives "0a".
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
