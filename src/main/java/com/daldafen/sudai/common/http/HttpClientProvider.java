/*
 * Builds a fresh OkHttpClient on each call, with fixed headers, quote stripping of string bodies,
 * body-level logging outside RELEASE, an in-memory cookie store and 30-second timeouts.
 * Application interceptors run in the order they are added. The header interceptor rewrites the
 * request first, QuoteStripInterceptor then reshapes the body, and the logger sees the final
 * request. When a TLS socket factory can be made, the client is also limited to HTTP/1.1.
 */
package com.daldafen.sudai.common.http;

import com.daldafen.sudai.common.enums.HttpModeType;
import com.daldafen.sudai.common.config.AppConfig;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

public class HttpClientProvider {

    private static volatile HttpClientProvider instance;

    private HttpClientProvider() {
    }

    public static HttpClientProvider getInstance() {
        if (null == instance) {
            synchronized (HttpClientProvider.class) {
                if (null == instance) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    public OkHttpClient createClient(Map<String, String> headers) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // A null map is replaced; otherwise Connection: close is put into the caller's own map, so
        // that map keeps the entry after this returns.
        if (null == headers) headers = new HashMap<>();
        headers.put("Connection", "close");
        httpClientBuilder.addInterceptor(new HeaderInterceptor(headers));
        httpClientBuilder.addInterceptor(new QuoteStripInterceptor());
        if (AppConfig.mode != HttpModeType.RELEASE) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }
        // Each client gets its own CookieManager that accepts every cookie, so cookies are shared
        // only among calls of one service, not across services built by separate createClient
        // calls.
        httpClientBuilder.cookieJar(new JavaNetCookieJar(new CookieManager(null, CookiePolicy.ACCEPT_ALL)));

        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        if (null != sslSocketFactory) {
            httpClientBuilder.sslSocketFactory(sslSocketFactory);
            // Allows only HTTP/1.1, leaving HTTP/2 out of protocol negotiation on TLS connections.
            httpClientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }

        httpClientBuilder.retryOnConnectionFailure(true);
        httpClientBuilder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(30000, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        return httpClientBuilder.build();
    }

    /**
     * Returns null if the TLS context cannot be obtained or initialised; createClient then keeps
     * OkHttp's default socket factory and protocols.
     */
    protected static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // null trust managers: use the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    // Re-sends a body that is one quoted JSON string (Gson's form of a String @Body) without the quotes
    private class QuoteStripInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            RequestBody body = original.body();
            String text = readBody(body);
            // The length check matters because a body of one quote character both starts and ends
            // with a quote. A null body reads as "" and a failed read as the placeholder text;
            // both pass through unchanged, so body is non-null below.
            if (text.length() < 2 || !text.startsWith("\"") || !text.endsWith("\"")) {
                return chain.proceed(original);
            }

            Request.Builder requestBuilder = original.newBuilder();
            // For the five-character body "abc" the new body is abc; escapes inside are left as
            // Gson wrote them, and the original content type is kept.
            RequestBody requestBody =
                RequestBody.create(body.contentType(), text.substring(1, text.length() - 1));
            requestBuilder.method(original.method(), requestBody);
            return chain.proceed(requestBuilder.build());
        }

        /**
         * Writes the whole body into memory to inspect it; proceeding later writes the body again.
         */
        private String readBody(RequestBody body) {
            String content = "did not work";
            try {
                Buffer buffer = new Buffer();
                if (body != null) {
                    body.writeTo(buffer);
                    content = buffer.readUtf8();
                } else {
                    content = "";
                }
            } catch (IOException e) {

            }
            return content;
        }
    }

    /**
     * Each map entry replaces every existing header of that name, so these values win over headers
     * set by Retrofit annotations.
     */
    private class HeaderInterceptor implements Interceptor {

        private Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            if (null != headers && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.removeHeader(entry.getKey())
                        .header(entry.getKey(), entry.getValue());
                }
            }
            return chain.proceed(requestBuilder.build());
        }
    }
}
