/*
 * Lazily created singleton that builds a new Retrofit for each base URL and header map. Each one
 * uses the shared Gson from JsonProvider, a new client from HttpClientProvider and a callback
 * executor that posts to the Android main thread.
 */
package com.daldafen.sudai.common.http;

import android.os.Handler;
import android.os.Looper;

import com.daldafen.sudai.common.util.JsonProvider;

import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    private static volatile RetrofitProvider instance;

    // 回调在主线程执行 (Retrofit 在 Android 上的默认做法; 在 Robolectric 中 Retrofit 认不出 Android)
    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Creates a Handler on the main looper for each callback, so enqueue callbacks such as
            // BaseRespCallback run on the UI thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private RetrofitProvider() {
    }

    public static RetrofitProvider getInstance() {
        if (null == instance) {
            synchronized (RetrofitProvider.class) {
                if (null == instance) {
                    instance = new RetrofitProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Retrofit throws if baseUrl does not end in '/'; the URLs built by ApiServiceFactory end in
     * one.
     */
    public Retrofit createRetrofit(String baseUrl, Map<String, String> headers) {
        //设置Converter,默认为Gson
        return new Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(JsonProvider.getInstance().getGson()))
            .client(HttpClientProvider.getInstance().createClient(headers))
            .callbackExecutor(mainThreadExecutor)
            .build();
    }
}
