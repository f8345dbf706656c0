package com.zaltatro.fanxing.allinone.base;

public final class R {
}
