/*
 * Implements ParameterizedType as a plain holder for a raw type and its arguments, so a type such
 * as List<String> can be built at runtime; it reports no owner type.
 */
package com.zaltatro.fanxing.allinone.base.net.service.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Type[] typeArguments;
    private final Type rawType;

    public ParameterizedTypeImpl(Type rawType, Type[] typeArguments) {
        this.rawType = rawType;
        // A null argument array becomes an empty one, so getActualTypeArguments never returns
        // null.
        this.typeArguments = typeArguments == null ? new Type[0] : typeArguments;
    }

    public Type[] getActualTypeArguments() {
        return typeArguments;
    }

    public Type getRawType() {
        return rawType;
    }

    public Type getOwnerType() {
        return null;
    }
}
