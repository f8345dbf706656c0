/*
 * Contract for turning raw bytes into an object of a given reflected type.
 */
package com.zaltatro.fanxing.allinone.base.net.service.parser;

import java.io.IOException;
import java.lang.reflect.Type;

public interface Deserializer {
    <T> T deserialize(byte [] data, Type type) throws IOException;
}
