package com.zaltatro.framework.component.db;

import android.provider.BaseColumns;

/**
 * 数据表列接口
 * 
 */
public interface DbColumns extends BaseColumns {
}
