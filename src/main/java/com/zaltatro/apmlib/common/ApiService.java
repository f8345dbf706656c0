/*
 * Declares the Retrofit calls for the collector. The three POSTs share one path and differ only in
 * their base_url_name header, which ApiClient's interceptor turns into a target host. The GET has
 * no such header, so it goes to the Retrofit base URL.
 */
package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.protocol.CsccGenProtocol;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {
    @Headers("base_url_name:domain1")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain1(@QueryMap Map<String, Object> options, @Body RequestBody jsonText);

    @Headers("base_url_name:domain2")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain2(@QueryMap Map<String, Object> options, @Body RequestBody jsonText);

    @Headers("base_url_name:domain3")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain3(@QueryMap Map<String, Object> options, @Body RequestBody jsonText);

    /**
     * Without a base_url_name header, this call keeps the base host, and the interceptor adds the
     * platform header to it.
     */
    @GET("/v2/gen")
    Call<CsccGenProtocol.CsccGenEntity> fetchGen(@QueryMap Map<String, Object> options);
}
