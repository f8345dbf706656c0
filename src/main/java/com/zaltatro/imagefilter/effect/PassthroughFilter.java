package com.zaltatro.imagefilter.effect;

/**
 * Draws its input unchanged (the default shaders of {@link ShaderFilter}).
 */
public class PassthroughFilter extends ShaderFilter {
}
