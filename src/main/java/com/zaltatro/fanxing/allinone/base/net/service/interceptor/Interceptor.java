/*
 * Defines one link of a chain: each hook continues by calling the matching Next method.
 */
package com.zaltatro.fanxing.allinone.base.net.service.interceptor;

import com.zaltatro.fanxing.allinone.base.net.service.NetTask;

public interface Interceptor {
    void interceptRequest(Next next, NetTask netTask);

    void interceptResponse(Next next, NetTask netTask);

    interface Next {
        void proceedRequest(NetTask netTask);

        void proceedResponse(NetTask netTask);
    }
}
