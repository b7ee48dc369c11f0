/*
 * Builds an ApiService through Retrofit, whose Gson converter turns the server's replies into
 * JsonObject.
 */
package com.app.videoapp.api;

import android.content.Context;

import com.appfun.morningfun.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The server's address is the base_url string resource.
     */
    public static ApiService getApiService(Context context) {
        // A new Retrofit is built on each call; Retrofit throws when base_url lacks a trailing
        // slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
