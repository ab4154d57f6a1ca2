package com.daldafen.sudai.common.http;

import com.daldafen.sudai.common.util.JsonProvider;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    private static volatile RetrofitProvider instance;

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

    public Retrofit createRetrofit(String baseUrl, Map<String, String> headers) {
        //设置Converter,默认为Gson
        return new Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(JsonProvider.getInstance().getGson()))
            .client(HttpClientProvider.getInstance().createClient(headers))
            .build();
    }
}
