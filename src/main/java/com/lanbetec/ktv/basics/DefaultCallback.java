/*
 * Package-private Callback subclass with no members beyond its constructor.
 */
package com.lanbetec.ktv.basics;

/**
 * 当Model 中需要使用带有Callback的类型，却又目前不需要指定该泛型的具体类型时，可使用该类型，避免编译错误
 */

class DefaultCallback extends Callback{

    DefaultCallback(){

    }
}
