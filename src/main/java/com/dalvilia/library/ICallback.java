/*
 * Lets a caller ask whether a view has scrolled to its last content.
 */
package com.dalvilia.library;

import android.view.View;

public interface ICallback {

    /**
     * 控制最后一个是否显示了，判断原理参考ScrollEndDetector类
     */
    boolean isAtEnd(View targetView);
}
