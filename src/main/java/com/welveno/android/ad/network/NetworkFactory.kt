package com.welveno.android.ad.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkFactory {
    /** The system property that points the library at its ad backend. */
    const val BASE_URL_PROPERTY = "ad.backend.url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8765/"

    /**
     * The base URL is read when this is called, so setting the property before the first request
     * is enough.
     */
    fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
        .addConverterFactory(GsonConverterFactory.create(GsonFactory.gson))
        .build()
}
