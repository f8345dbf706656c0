/*
 * Groups a serializable abstract callback type with an empty marker interface.
 */
package com.zaltatro.sourcemix.config;

import java.io.Serializable;

public interface SDKConfigInterface {


    public static abstract class ResultCallBack<T> implements Serializable {
    }

    interface ConfigMarker{}
}
