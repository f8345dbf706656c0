/*
 * Holds GLSL ES shader sources as strings: one vertex shader and several fragment shaders that set
 * the alpha of, or mask, the sampled texture. They share the names vPosition, vCoordinate,
 * vMatrix, vTexture, fAlpha, fPercent, fcr, fcg and fcb, which FilterRenderer.createProgram looks
 * up after linking, so renaming one here needs the same change there.
 */
package com.zaltatro.sourcemix.core;

public class ShaderSources {

    /**
     * Transforms each vertex by vMatrix and passes its texture coordinate through as aCoordinate.
     */
    public static String VERTEX_SHADER = "attribute vec4 vPosition;"
            + "attribute vec2 vCoordinate;"
            + "varying vec2 aCoordinate;"
            + "uniform mat4 vMatrix;"
            + "void main() {"
            + "    gl_Position = vMatrix*vPosition;"
            + "   aCoordinate=vCoordinate;}";

    /**
     * Keeps the sampled color and replaces its alpha with fAlpha.
     */
    public static String ALPHA_FRAGMENT_SHADER = " precision mediump float;"
            + "uniform sampler2D vTexture; " +
            "varying vec2 aCoordinate;" +
            "uniform lowp float fAlpha;" +
            "void main() {" +
            "    vec4 org = texture2D(vTexture,aCoordinate);" +
            "   org.a = fAlpha;" +
            "   gl_FragColor= org;}";

    /**
     * Sets alpha to a weighted sum of red, green and blue; the color 0.6, 0.3, 0.0 with fcr 0.5,
     * fcg 0.5 and fcb 0 gives 0.45.
     */
    public static String COLOR_FRAGMENT_SHADER = " precision mediump float;"
            + "uniform sampler2D vTexture; " +
            "varying vec2 aCoordinate;" +
            "uniform lowp float fAlpha;" +
            "uniform lowp float fcr;" +
            "uniform lowp float fcg;" +
            "uniform lowp float fcb;" +
            "void main() {" +
            "    vec4 org = texture2D(vTexture,aCoordinate);" +
            "   org.a = fcb*org.b+ fcr*org.r+ fcg*org.g;" +
            "   gl_FragColor= org;}";

    /**
     * step(a, b) is 1 when b is at least a, so a pixel stays visible when x+y or (1-x)+(1-y) is at
     * most fPercent and is transparent otherwise. The wipe therefore grows from two opposite
     * corners: at 0.5 the point 0.2, 0.2 shows and the center does not.
     */
    public static String WIPE_FRAGMENT_SHADER = " precision mediump float; " +
            "    varying vec2 aCoordinate;" +

            "    uniform sampler2D vTexture;" +
            "    uniform lowp float fAlpha;" +
            "    uniform float fPercent;" +
            "    vec4 trans = vec4(0.0,0.0,0.0,0.0);" +
            "    void main(){" +
            "        vec4 c = texture2D(vTexture,aCoordinate);" +
            "        c.a = fAlpha;" +
            "        lowp float temp =step(1.0,step(aCoordinate.x + aCoordinate.y,fPercent)+ " +
            "step((1.0 - aCoordinate.x) + (1.0 - aCoordinate.y),fPercent))    ;" +
            "        gl_FragColor = c*temp+trans*(1.0-temp);" +
            "    }" ;

    /**
     * Keeps pixels whose squared distance from 0.5, 0.3 is at most r. r falls from 0.54 at
     * fPercent 0 to 0.04, a radius of 0.2, at fPercent 1, so the visible disc shrinks as fPercent
     * rises.
     */
    public static String CIRCLE_FRAGMENT_SHADER = " precision mediump float; " +
            "    varying vec2 aCoordinate;" +

            "    uniform sampler2D vTexture;" +
            "    uniform lowp float fAlpha;" +
            "    uniform float fPercent;" +
            "    vec4 trans = vec4(0.0,0.0,0.0,0.0);" +
            "    vec2 center = vec2(0.5,0.3);" +
            "    void main(){" +
            "        vec4 c = texture2D(vTexture,aCoordinate);" +
            "        c.a = fAlpha;" +
            "        lowp float r =  0.04+(1.0-fPercent)*0.5;" +
            "        lowp float x = aCoordinate.x-center.x;" +
            "        lowp float y = aCoordinate.y-center.y;" +
            "        lowp float temp =step(x*x+ y* y,r);" +
            "        gl_FragColor = c*temp+trans*(1.0-temp);" +
            "    }";

    /**
     * Keeps pixels where x^2 + (y - (x^2)^0.66)^2 is at most r, with y measured upward from 0.5,
     * 0.3. r runs from 1.0 at fPercent 0 to 0.04 at fPercent 1, so the shape shrinks as fPercent
     * rises.
     */
    public static String HEART_FRAGMENT_SHADER = " precision mediump float; " +
            "    varying vec2 aCoordinate;" +

            "    uniform sampler2D vTexture;" +
            "    uniform lowp float fAlpha;" +
            "    uniform float fPercent;" +
            "    vec4 trans = vec4(0.0,0.0,0.0,0.0);" +
            "    vec2 center = vec2(0.5,0.3);" +
            "    void main(){" +
            "        vec4 c = texture2D(vTexture,aCoordinate);" +
            "        c.a = fAlpha;" +
            "        lowp float r = pow((1.0-fPercent)*0.8+0.2,2.0);" +
            "        lowp float x = aCoordinate.x-center.x;" +
            "        lowp float y = center.y-aCoordinate.y;" +
            "        lowp float temp =step(pow(x,2.0)+ pow(y-pow(pow(x,2.0),0.66),2.0),r);" +
            "        gl_FragColor = c*temp+trans*(1.0-temp);" +
            "    }";
}
