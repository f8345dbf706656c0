package com.studio.autoupdate.miracle;

/**
 * 更新服务检查结果回调, updateStatus: 2 无更新, 3 强制更新, 6 检查失败, 7 有更新
 */
public interface UpdateListener {
    void onUpdateReturned(int updateStatus, MiracleUpdateResponse response);
}
