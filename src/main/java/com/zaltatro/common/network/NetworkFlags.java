/*
 * ENABLED is true, but because it is set by a method call, it is not a compile-time constant
 * inlined into callers.
 */
package com.zaltatro.common.network;

public final class NetworkFlags {
    public static final boolean ENABLED = Boolean.parseBoolean("true");
}
