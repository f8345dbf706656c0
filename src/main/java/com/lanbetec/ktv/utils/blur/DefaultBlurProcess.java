package com.lanbetec.ktv.utils.blur;

/**
 * The blur engine BlurExecutor keeps; BlurExecutor.blur always takes the native path.
 */
class DefaultBlurProcess implements BlurProcess {
}
