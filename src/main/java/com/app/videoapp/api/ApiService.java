/*
 * Declares the one Retrofit call: a POST to sendErrorCode, resolved against base_url, with a
 * JsonObject reply.
 */
package com.app.videoapp.api;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app's server. The error report is posted with its JSON body as it is.
 */
public interface ApiService {

    @POST("sendErrorCode")
    Call<JsonObject> sendErrorCode(@Body RequestBody body);
}
