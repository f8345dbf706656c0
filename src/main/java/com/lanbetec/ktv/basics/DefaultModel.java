/*
 * Model that passes a null callback, so callbackRef holds nothing.
 */
package com.lanbetec.ktv.basics;

/**
 * 当Fragment 中需要使用带有Model的类型，却又目前不需要指定该泛型的具体类型时，可使用该类型，避免编译错误
 */

public class DefaultModel extends BaseModel {

    protected DefaultModel() {
        super(null);
    }
}
