/*
 * Provides a lazily created Observable singleton and a mutable static serverHost. getInstance is
 * synchronized, so concurrent first calls still create only one instance. ResponsePayload is an
 * inner, non-static class, so creating one needs an outer instance; it exposes only getters.
 */
package com.zaltatro.common.network;

import java.util.Observable;

public class NetworkConfig extends Observable {

    private static NetworkConfig instance;

    public static String serverHost = "10.0.0.172";

    private NetworkConfig() {
    }

    public static synchronized NetworkConfig getInstance() {
        if (instance == null) {
            instance = new NetworkConfig();
        }
        return instance;
    }

    public class ResponsePayload {
        private int code;
        private Object data;

        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }

}
