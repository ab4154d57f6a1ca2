/*
 * Builds Retrofit ApiService instances and a set of full endpoint URLs whose host and scheme
 * depend on AppConfig.mode. createService and each get*Url method pick a host by mode. They pass
 * it with a module name through buildV1Url and buildPath, which call buildBaseUrl to choose http
 * or https. createService then hands the URL to RetrofitProvider. Every call reads the current
 * mode, so changing AppConfig.mode affects only services and URLs built afterwards.
 */
package com.daldafen.sudai.common.http;

import android.content.Context;

import com.daldafen.sudai.common.config.AppConfig;
import com.daldafen.sudai.common.log.Logger;
import com.daldafen.sudai.common.http.api.ApiService;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;

public class ApiServiceFactory {

    /**
     * Cached pool that starts a new thread when no idle one is free and reuses idle ones; only
     * execute() feeds it, and the Retrofit services built here do not use it.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private static ApiServiceFactory instance = null;

    private ApiServiceFactory() {
    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both saw null from each making an instance.
     */
    public static ApiServiceFactory getInstance() {
        if (null == instance) {
            synchronized (ApiServiceFactory.class) {
                if (null == instance) {
                    instance = new ApiServiceFactory();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public ApiService createService(Context context, Map<String, String> headers, String module) {
        ApiService apiService;
        switch (AppConfig.mode) {
            case DEV:
                apiService = buildRetrofit(context, buildV1Url(AppConfig.devHost, module), headers).create(ApiService.class);
                break;
            case TEST_ALPHA:
                apiService = buildRetrofit(context, buildV1Url("staging-host.example", module), headers).create(ApiService.class);
                break;
            case TEST_BETA:
                apiService = buildRetrofit(context, buildV1Url("prod-host.example", module), headers).create(ApiService.class);
                break;
            case RELEASE:
                apiService = buildRetrofit(context, buildV1Url("prod-host.example", module), headers).create(ApiService.class);
                break;
            default:
                apiService = buildRetrofit(context, buildV1Url(AppConfig.devHost, module), headers).create(ApiService.class);
                break;
        }
        return apiService;
    }

    private Retrofit buildRetrofit(Context context, String url, Map<String, String> headers) {
        Logger.log("URL : " + url);
        return RetrofitProvider.getInstance().createRetrofit(url, headers);
    }

    /**
     * DEV and TEST_ALPHA use plain http; TEST_BETA, RELEASE and any other mode use https. The
     * trailing slash matters because Retrofit rejects a base URL whose path does not end in '/'.
     */
    private String buildBaseUrl(String host) {
        String baseUrl;
        switch (AppConfig.mode) {
            case DEV:
            case TEST_ALPHA:
                baseUrl = String.format("http://%s/", host);
                break;
            case TEST_BETA:
            case RELEASE:
            default:
                baseUrl = String.format("https://%s/", host);
                break;
        }
        return baseUrl;
    }

    private String buildV1Url(String host, String module) {
        return buildPath(host, "v1", module);
    }

    private String buildPath(String host, String ver, String module) {
        return String.format(buildBaseUrl(host) + "%s/%s/", ver, module);
    }

    public String getIdentityUploadUrl() {
        String url;
        switch (AppConfig.mode) {
            case DEV:
                url = buildV1Url(AppConfig.devHost, "basci") + "identityupload/";
                break;
            case TEST_ALPHA:
                url = buildV1Url("staging-host.example", "basci") + "identityupload/";
                break;
            case TEST_BETA:
                url = buildV1Url("prod-host.example", "basci") + "identityupload/";
                break;
            case RELEASE:
                url = buildV1Url("prod-host.example", "basci") + "identityupload/";
                break;
            default:
                url = buildV1Url(AppConfig.devHost, "basci") + "identityupload/";
                break;
        }
        return url;
    }

    public String getLivingUploadUrl() {
        String url;
        switch (AppConfig.mode) {
            case DEV:
                url = buildV1Url(AppConfig.devHost, "basci") + "LivingUpload/";
                break;
            case TEST_ALPHA:
                url = buildV1Url("staging-host.example", "basci") + "LivingUpload/";
                break;
            case TEST_BETA:
                url = buildV1Url("prod-host.example", "basci") + "LivingUpload/";
                break;
            case RELEASE:
                url = buildV1Url("prod-host.example", "basci") + "LivingUpload/";
                break;
            default:
                url = buildV1Url(AppConfig.devHost, "basci") + "LivingUpload/";
                break;
        }
        return url;

    }

    public String getReportingUrl(){
        String url;
        switch (AppConfig.mode) {
            case DEV:
                url = buildV1Url(AppConfig.devHost, "oauth") + "Reporting/";
                break;
            case TEST_ALPHA:
                url = buildV1Url("staging-host.example", "oauth") + "Reporting/";
                break;
            case TEST_BETA:
                url = buildV1Url("prod-host.example", "oauth") + "Reporting/";
                break;
            case RELEASE:
                url = buildV1Url("prod-host.example", "oauth") + "Reporting/";
                break;
            default:
                url = buildV1Url(AppConfig.devHost, "oauth") + "Reporting/";
                break;
        }
        return url;
    }

    public String getDownloadUrl(){
        String url;
        switch (AppConfig.mode) {
            case DEV:
                url = buildV1Url(AppConfig.devHost, "basci") + "download/";
                break;
            case TEST_ALPHA:
                url = buildV1Url("staging-host.example", "basci") + "download/";
                break;
            case TEST_BETA:
                url = buildV1Url("prod-host.example", "basci") + "download/";
                break;
            case RELEASE:
                url = buildV1Url("prod-host.example", "basci") + "download/";
                break;
            default:
                url = buildV1Url(AppConfig.devHost, "basci") + "download/";
                break;
        }
        return url;
    }

    /**
     * Module "oauth" plus upgrade/, with the same per-mode host and scheme as the other URL
     * getters.
     */
    public String getUpgradeUrl(){
        String url;
        switch (AppConfig.mode) {
            case DEV:
                url = buildV1Url(AppConfig.devHost, "oauth") + "upgrade/";
                break;
            case TEST_ALPHA:
                url = buildV1Url("staging-host.example", "oauth") + "upgrade/";
                break;
            case TEST_BETA:
                url = buildV1Url("prod-host.example", "oauth") + "upgrade/";
                break;
            case RELEASE:
                url = buildV1Url("prod-host.example", "oauth") + "upgrade/";
                break;
            default:
                url = buildV1Url(AppConfig.devHost, "oauth") + "upgrade/";
                break;
        }
        return url;
    }

}
