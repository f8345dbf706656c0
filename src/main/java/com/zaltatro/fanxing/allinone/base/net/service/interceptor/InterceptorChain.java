/*
 * Runs a task through a doubly linked list of named interceptors, forward for the request and
 * backward for the response. Fixed head and tail nodes bracket the added interceptors:
 * startRequest enters at the head and the tail hands the task to the request callback; proceed
 * enters at the tail and the head hands it to the response listener. Each interceptor continues by
 * calling the Next it is given, so one that does not call it stops the chain there.
 */
package com.zaltatro.fanxing.allinone.base.net.service.interceptor;

import com.zaltatro.fanxing.allinone.base.common.log.Logger;
import com.zaltatro.fanxing.allinone.base.net.service.NetTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拦截器链
 */
public class InterceptorChain implements RequestChain {
    /**
     * 缓冲拦截器名称
     */
    private final Map<String, RequestChain.Node> nodesByName = new ConcurrentHashMap<>();
    /**
     * 第一个拦截器
     */
    private ChainNode head;
    /**
     * 最后一个拦截器
     */
    private ChainNode tail;
    /**
     * 请求回调
     */
    private ResultCallback requestCallback;
    /**
     * 响应监听
     */
    private ResultListener responseCallback;

    /**
     * @param requestCallback 请求回调
     */
    public InterceptorChain(ResultCallback requestCallback, ResultListener responseCallback) {
        this.requestCallback = requestCallback;
        this.responseCallback = responseCallback;
        // Head and tail exist before any added interceptor, so every added node has non-null
        // neighbours on both sides.
        head = new ChainNode(null, null, "Head", new HeadInterceptor());
        tail = new ChainNode(head, null, "Tail", new TailInterceptor());
        head.next = tail;
    }

    /**
     * 新增一个拦截器到最后一位
     *
     * @param name        拦截器名称
     * @param interceptor 拦截器对象
     */
    public synchronized void addInterceptor(String name, Interceptor interceptor) {
        assertNameFree(name);
        // Inserting between tail.prev and tail keeps addition order: with A then B added, requests
        // run Head, A, B, Tail and responses run Tail, B, A, Head.
        insertBeforeTail(tail.prev, name, interceptor);
    }

    public void startRequest(NetTask netTask) {
        // The head's inherited request hook just forwards, so the first added interceptor runs
        // next.
        runRequest(head, netTask);
    }

    @Override
    public void proceed(NetTask netTask) {
        // Starts the response pass at the tail, whose inherited hook forwards to the last added
        // interceptor.
        runResponse(tail, netTask);
    }

    private void assertNameFree(String name) {
        if (nodesByName.containsKey(name)) {
            throw new IllegalArgumentException("Other interceptor is using the same name '" + name + "'");
        }
    }

    private void insertBeforeTail(ChainNode prev, String name, Interceptor interceptor) {
        ChainNode newNode = new ChainNode(prev, prev.next, name, interceptor);
        prev.next.prev = newNode;
        prev.next = newNode;
        nodesByName.put(name, newNode);
    }

    private void runRequest(ChainNode node, NetTask netTask) {
        try {
            // Each node runs inside its own try, so a throw from a later node, including from the
            // request callback's onSuccess in the tail, is caught by the innermost call: when
            // Logger.isDebug() it is logged and rethrown through every earlier node, otherwise
            // onFailure is reported once.
            node.getInterceptor().interceptRequest(node.getRequestChain(), netTask);
        } catch (Throwable t) {
            Logger.log("InterceptorChain", "InterceptorChain callNextRequest error: " + t);
            if (Logger.isDebug())
                throw t;
            if (requestCallback != null)
                requestCallback.onFailure(netTask, t);
        }
    }

    private void runResponse(ChainNode node, NetTask netTask) {
        try {
            // Mirrors runRequest for the response pass, reporting failures to the response
            // listener instead.
            node.getInterceptor().interceptResponse(node.getResponseChain(), netTask);
        } catch (Throwable t) {
            Logger.log("InterceptorChain", "InterceptorChain callNextResponse error: " + t);
            if (Logger.isDebug())
                throw t;
            if (responseCallback != null)
                responseCallback.onFailure(netTask, t);
        }
    }

    /**
     * @desc 结点
     */
    private final class ChainNode implements RequestChain.Node {
        private final String name;
        private ChainNode prev;
        private ChainNode next;
        private Interceptor interceptor;

        private Interceptor.Next requestChain;
        private Interceptor.Next responseChain;

        public ChainNode(ChainNode prev, ChainNode next, String name, Interceptor interceptor) {
            if (interceptor == null) throw new IllegalArgumentException("interceptor cannot be null");
            if (name == null) throw new IllegalArgumentException("name cannot be null");
            this.prev = prev;
            this.next = next;
            this.name = name;
            this.interceptor = interceptor;
            this.requestChain = new Interceptor.Next() {
                @Override
                public void proceedRequest(NetTask netTask) {
                    // Reads next at call time, so it follows the list as it stands when the
                    // interceptor continues.
                    runRequest(ChainNode.this.next, netTask);
                }

                @Override
                public void proceedResponse(NetTask netTask) {
                    // A request-side Next cannot resume a response; using the wrong direction
                    // throws.
                    throw new UnsupportedOperationException();
                }
            };
            this.responseChain = new Interceptor.Next() {
                @Override
                public void proceedRequest(NetTask netTask) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void proceedResponse(NetTask netTask) {
                    runResponse(ChainNode.this.prev, netTask);
                }
            };
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Interceptor getInterceptor() {
            return interceptor;
        }

        public Interceptor.Next getRequestChain() {
            return requestChain;
        }

        public Interceptor.Next getResponseChain() {
            return responseChain;
        }
    }

    /**
     * 第一个拦截器，用于将响应交给响应监听
     */
    private class HeadInterceptor extends DefaultInterceptor {
        @Override
        public void interceptResponse(Next next, NetTask netTask) {
            Logger.log("InterceptorChain", "HeadInterceptor response");
            if (responseCallback != null) {
                responseCallback.onSuccess(netTask);
            }
        }
    }

    /**
     * 最后一个拦截器，用于将请求交给请求回调
     */
    private class TailInterceptor extends DefaultInterceptor {
        @Override
        public void interceptRequest(Next next, NetTask netTask) {
            Logger.log("InterceptorChain", "TailInterceptor request");
            if (requestCallback != null) {
                requestCallback.onSuccess(netTask);
            }
        }
    }
}
