/*
 * A Retrofit interface that sends a GET or a POST to any full URL with the given headers and
 * returns the body as a nullable String.
 */
package com.melvavik.ono.android.datecs.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The web requests a Datecs terminal asks the phone to make for it, by full URL.
 */
interface DatecsWebService {
    @POST
    fun performPost(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: String?): Call<String?>

    @GET
    fun performGet(@Url url: String, @HeaderMap headers: Map<String, String>): Call<String?>
}
