package com.talvibex.rest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance for ApiService. The server address is a setting: the system
 * property "talvibex.api.url", read on each call, else BASE_URL.
 */
public class ApiClient {

    public static final String BASE_URL = "http://127.0.0.1:8080/api/";
    public static final String URL_PROPERTY = "talvibex.api.url";

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty(URL_PROPERTY, BASE_URL);
        // Rebuilt only when the setting has changed since the last call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
