/*
 * Creates request groups from an int type code, tags all of them with the host's simple class
 * name, and keeps each one it creates so cancelAll can reach them later.
 */
package com.zaltatro.android.ringtone.http.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求工厂类
 * <p>
 * 负责根据请求类型创建相应的请求组，并管理所有创建的请求
 */
public class RequestFactory {

    // region 核心字段
    private final List<RequestGroup> requests = new ArrayList<>();
    private final String className;
    // endregion

    // region 构造方法

    /**
     * 构造函数
     *
     * @param host 宿主对象，用于获取类名作为请求标签
     */
    public RequestFactory(Object host) {
        // A null host throws NullPointerException here.
        this.className = host.getClass().getSimpleName();
    }
    // endregion

    // region 请求创建方法

    /**
     * 创建请求组
     *
     * @param requestType 请求类型常量
     * @return 创建的请求组实例，如果类型不支持则返回null
     */
    public RequestGroup createRequest(int requestType) {
        RequestGroup request = null;

        // Codes 1 to 5 each map to one group class, and any other code leaves request null.
        switch (requestType) {
            case 3:
                request = new BasicRequests(className);
                break;
            case 2:
                request = new ContextRequests(className);
                break;
            case 4:
                request = new SimpleRequests(className);
                break;
            case 1:
                request = new UserRequests(className);
                break;
            case 5:
                request = new TokenRequest(className);
                break;
        }

        // Only created groups are kept. Calling twice with the same code keeps two groups.
        if (request != null) {
            requests.add(request);
        }

        return request;
    }

    // endregion

    // region 管理方法

    /**
     * 对所有已创建的请求组调用 cancelAll
     */
    public void cancelAll() {
        // Visits groups in the order they were created.
        for (RequestGroup request : requests) {
            request.cancelAll();
        }
    }
    // endregion
}
