package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.protocol.CsccGenProtocol;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.b.o;
import retrofit2.b.u;
import retrofit2.b_2;

/**
 * The domain header sets the request host through the ApiClient interceptor. The three post
 * methods differ only in the host they reach.
 */
public interface ApiService {
    @retrofit2.b.k(a = "base_url_name:domain1")
    @o(a = "/v2/post")
    b_2<CsccPostProtocol.CsccPostEntity> postDomain1(@u Map<String, Object> options, @retrofit2.b.a RequestBody jsonText);

    @retrofit2.b.k(a = "base_url_name:domain2")
    @o(a = "/v2/post")
    b_2<CsccPostProtocol.CsccPostEntity> postDomain2(@u Map<String, Object> options, @retrofit2.b.a RequestBody jsonText);

    @retrofit2.b.k(a = "base_url_name:domain3")
    @o(a = "/v2/post")
    b_2<CsccPostProtocol.CsccPostEntity> postDomain3(@u Map<String, Object> options, @retrofit2.b.a RequestBody jsonText);

    /**
     * No domain header is sent here, so the request goes to the client's base URL.
     */
    @retrofit2.b.f(a = "/v2/gen")
    b_2<CsccGenProtocol.CsccGenEntity> fetchGen(@u Map<String, Object> options);
}
