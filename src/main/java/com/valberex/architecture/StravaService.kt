/*
 * Retrofit definition that posts an authorization code to /oauth/token; the returned Call sends
 * nothing until it is executed or enqueued.
 */
package com.valberex.architecture

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface StravaService {
    @POST("/oauth/token")
    fun register(@Query("client_id") id: Int, @Query("client_secret") secret  : String,
                 @Query("code") code : String, @Query("grant_type") grantType : String): Call<StravaResonse>
}

//Required parameters client_id, client_secret, code, grant_type
