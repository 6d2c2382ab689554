package com.garnotra.kardexdigital.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The one Retrofit client of the app. The school server's address is the system property
 * kardex.baseUrl; without it the app talks to the backend stand-in on this machine.
 */
object RetrofitClient {
    private val baseUrl = System.getProperty("kardex.baseUrl", "http://localhost:8080/")

    // Scalars first: the calls returning Response<String> read the body as plain text.
    val api: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
