/*
 * Holds one lazily created report service that turns a CsccEntity into an HTTP post. The query
 * options carry the type id, app id and debug flag, and the body is the record's params as JSON.
 * The three domain endpoints are tried in order until one answers with success. Batch reports go
 * through the single-record path with debug off.
 */
package com.zaltatro.apmlib.statistics.cscc;

import com.google.gson.Gson;
import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.ApiClient;
import com.zaltatro.apmlib.common.ApiService;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.cscc.ipc.ICsccManagerService;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The collecting side: posts each record to the collector, trying the three domains in turn.
 */
public class CsccManager {
    private static ICsccManagerService service;

    /**
     * Synchronized on the class so concurrent first calls create only one service.
     */
    public static synchronized ICsccManagerService getService() {
        if (service == null) {
            service = new CsccService();
        }
        return service;
    }

    private static class CsccService extends ICsccManagerService.Stub {
        private final Gson gson = new Gson();

        @Override
        public boolean report(CsccEntity entity, boolean isDebugMode) {
            // Also fails while AppConfig is not initialized, since the app id is needed below.
            if (entity == null || !AppConfig.isInitialized()) {
                return false;
            }
            ApiService api = ApiClient.getApiService();
            if (api == null) {
                return false;
            }
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("type", entity.typeId);
            options.put("appid", AppConfig.getInstance().getAppId());
            options.put("debug", isDebugMode ? 1 : 0);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    gson.toJson(entity.params));
            // All three calls share the same options and body; they run one by one below, so a
            // later domain is contacted only after the earlier ones failed.
            List<Call<CsccPostProtocol.CsccPostEntity>> calls = java.util.Arrays.asList(
                    api.postDomain1(options, body), api.postDomain2(options, body), api.postDomain3(options, body));
            for (Call<CsccPostProtocol.CsccPostEntity> call : calls) {
                try {
                    Response<CsccPostProtocol.CsccPostEntity> response = call.execute();
                    // Success needs an HTTP 2xx, a parsed body and a collector status of 1;
                    // anything else, or a thrown exception, falls through to the next domain.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        return true;
                    }
                } catch (Exception e) {
                    ApmLog.error("vz-CsccManager", "post failed: " + e);
                }
            }
            return false;
        }

        @Override
        public boolean report(List<CsccEntity> entries) {
            // A null list gives false and an empty one gives true. Every entry is sent even after
            // a failure; for example, with three entries where the second fails, all three are
            // sent and the result is false.
            boolean all = entries != null;
            if (entries != null) {
                for (CsccEntity entity : entries) {
                    all &= report(entity, false);
                }
            }
            return all;
        }
    }
}
