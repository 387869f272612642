/*
 * Carries the inputs for one registration, and type() picks the flow from whichever credential is
 * present.
 */
package com.valberex.architecture.component.user.fragment

import com.valberex.architecture.component.user.repository.domain.User

data class RegisterParams(val user: User?, val facebookToken: String?, val stravaCode: String?,
                          val username: String?, val password: String?) {
    enum class RegistrationType {
        FACEBOOK, STRAVA, EMAIL
    }

    /**
     * A Facebook token wins even when a Strava code is also set; with both null the result is
     * EMAIL.
     */
    fun type() : RegistrationType {
        return if (facebookToken != null) {
            RegistrationType.FACEBOOK
        } else if (stravaCode != null) {
            RegistrationType.STRAVA
        } else {
            RegistrationType.EMAIL
        }
    }
}
