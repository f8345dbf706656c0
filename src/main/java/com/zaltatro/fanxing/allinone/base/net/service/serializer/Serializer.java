/*
 * Contract for turning any object into its string form.
 */
package com.zaltatro.fanxing.allinone.base.net.service.serializer;

public interface Serializer {
    String serialize(Object domain);
}
