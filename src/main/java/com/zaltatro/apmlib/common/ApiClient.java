/*
 * Builds the shared OkHttp client, Retrofit instance and ApiService proxy from settings in
 * AppConfig. init must run after AppConfig has an instance, because both the domain table and the
 * Retrofit base URL are read through getInstance. An interceptor rewrites each request's host from
 * its base_url_name header, looked up in UrlConfig, so a single Retrofit base URL can serve
 * several hosts. Any failure during setup is caught and printed, and the static fields keep
 * whatever they held before, which is null on the first call.
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.KGOKHttpClientExt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    private static ApiService apiService;

    public static void init() {
        try {
            UrlConfig.loadDomains();
            // Each of the three timeouts is 25 seconds, applied separately to connect, read and
            // write.
            OkHttpClient.Builder builder = KGOKHttpClientExt.onlyCallByKGHttpClient()
                    .connectTimeout(25L, TimeUnit.SECONDS)
                    .readTimeout(25L, TimeUnit.SECONDS)
                    .writeTimeout(25L, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The base_url_name header picks the host the request is sent to
                            String domain = chain.request().header("base_url_name");
                            // With no header, baseUrl stays null and the request keeps its URL.
                            // With a header, only the host is swapped, so the scheme, port and
                            // path of the original URL remain; for example, domain1 resolves to
                            // getDomainPrimary, and that URL's host replaces the base host.
                            HttpUrl baseUrl = null;
                            if (!TextUtils.isEmpty(domain)) {
                                HttpUrl baseUrlSrc = HttpUrl.parse(UrlConfig.getDomain(domain));
                                baseUrl = chain.request().url().newBuilder().host(baseUrlSrc.host()).build();
                            }
                            // The platform header is added only on the branch without a host
                            // rewrite, so rewritten requests go out without it.
                            Request newRequest = baseUrl != null ? chain.request().newBuilder().url(baseUrl).build() : chain.request().newBuilder().addHeader("platform", "android").build();

                            return chain.proceed(newRequest);
                        }
                    });

            // Body-level logging is added after the rewriting interceptor, so it logs the request
            // with its final host.
            if (ApmLog.isDebug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(loggingInterceptor);
            }

            httpClient = builder.build();
            // Retrofit needs the base URL to end in a slash, as getDomainTertiary's default does.
            // Scalars is registered before Gson, so String and primitive bodies are handled by
            // scalars and every other type falls through to Gson.
            retrofit = (new Retrofit.Builder()).baseUrl(AppConfig.getInstance().getDomainTertiary())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create()).build();
            apiService = retrofit.create(ApiService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null until init has completed without an exception.
     */
    public static ApiService getApiService() {
        return apiService;
    }
}
