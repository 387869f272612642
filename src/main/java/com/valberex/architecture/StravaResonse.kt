/*
 * Fields filled from Strava's token reply; expires_at stays 0 until a value is assigned.
 */
package com.valberex.architecture

// Auth response from Strava
class StravaResonse {

    lateinit var token_type: String
    var expires_at: Int = 0
    lateinit var refresh_token: String
    lateinit var access_token: String
    lateinit var state: String
    lateinit var athlete: StravaAthlete

    class StravaAthlete {
    }
}
