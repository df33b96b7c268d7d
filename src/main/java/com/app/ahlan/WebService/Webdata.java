/*
 * Builds a new Retrofit client per call, over a fresh OkHttp client whose interceptor puts the
 * bearer token on every request.
 */
package com.app.ahlan.WebService;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.app.ahlan.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Webdata {

    /**
     * A client of the app's API (the api_base_url setting) whose requests carry the user's token;
     * its callbacks run on the main thread.
     */
    public static Retrofit getRetrofit(final String token, Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces any Authorization header already on the request; a null token
                // is sent as "Bearer null".
                return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer " + token).build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
