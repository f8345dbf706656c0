/*
 * Smooths the image while keeping edges. The constructor unrolls a fragment shader that averages
 * four overlapping square quadrants of side radius + 1 meeting at each fragment. It outputs the
 * mean of the quadrant whose summed channel variance is smallest. createProgram compiles that
 * source with the shared vertex shader, and bindAttributes sends radius to u_radius so the
 * shader's divisor matches the unrolled sample count.
 */
package com.zaltatro.imagefilter.effect;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class SharpenFilter extends ShaderFilter {

    public final String fragmentShader;

    /**
     * Sent to u_radius. It must equal the radius the source was generated with, because n in the
     * shader is computed from the uniform while the number of reads is fixed when the source is
     * built.
     */
    private int radius;

    @SuppressLint("DefaultLocale")
    public SharpenFilter(int radius) {
        super();

        StringBuilder src = new StringBuilder();
        src.append("varying highp vec2 v_coordinate;")
                .append("uniform sampler2D u_texture;")
                .append("uniform int u_radius;")
                .append("precision highp float;")
                .append("const vec2 src_size = vec2 (1.0 / 768.0, 1.0 / 1024.0);")
                .append("void main (void) {")
                .append("vec2 uv = v_coordinate;")
                .append("float n = float((u_radius + 1) * (u_radius + 1));")
                .append("vec3 m0 = vec3(0.0); vec3 m1 = vec3(0.0); vec3 m2 = vec3(0.0); vec3 m3 = vec3(0.0);")
                .append("vec3 s0 = vec3(0.0); vec3 s1 = vec3(0.0); vec3 s2 = vec3(0.0); vec3 s3 = vec3(0.0);")
                .append("vec3 c;");

        int x, y;

        // Each loop emits (radius + 1)² texture reads for one quadrant, and all quadrants share
        // the centre row and column. The default radius 3 gives 16 reads per quadrant, 64 in all,
        // and n = 16. Offsets are whole steps scaled by the constant src_size.
        for (y = -radius; y <= 0; ++y)
            for (x = -radius; x <= 0; ++x) {
                src.append(String.format("c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", x, y));
                src.append("m0 += c;");
                src.append("s0 += c * c;");
            }

        for (y = -radius; y <= 0; ++y)
            for (x = 0; x <= radius; ++x) {
                src.append(String.format("c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", x, y));
                src.append("m1 += c;");
                src.append("s1 += c * c;");
            }

        for (y = 0; y <= radius; ++y)
            for (x = 0; x <= radius; ++x) {
                src.append(String.format("c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", x, y));
                src.append("m2 += c;");
                src.append("s2 += c * c;");
            }

        for (y = 0; y <= radius; ++y)
            for (x = -radius; x <= 0; ++x) {
                src.append(String.format("c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", x, y));
                src.append("m3 += c;");
                src.append("s3 += c * c;");
            }


        // Each quadrant's variance is E[c²] - E[c]², with abs keeping rounding from going
        // negative. For channels in [0,1] the three-channel sum is at most 0.75, so the first
        // quadrant always beats the starting 1e+2. Later quadrants replace it only when strictly
        // lower, so ties keep the earlier quadrant.
        src.append("float min_sigma2 = 1e+2;")
                .append("m0 /= n;")
                .append("s0 = abs(s0 / n - m0 * m0);")
                .append("float sigma2 = s0.r + s0.g + s0.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m0, 1.0);")
                .append("}")

                .append("m1 /= n;")
                .append("s1 = abs(s1 / n - m1 * m1);")
                .append("sigma2 = s1.r + s1.g + s1.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m1, 1.0);")
                .append("}")

                .append("m2 /= n;")
                .append("s2 = abs(s2 / n - m2 * m2);")
                .append("sigma2 = s2.r + s2.g + s2.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m2, 1.0);")
                .append("}")

                .append("m3 /= n;")
                .append("s3 = abs(s3 / n - m3 * m3);")
                .append("sigma2 = s3.r + s3.g + s3.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m3, 1.0);")
                .append("}")

                .append("}");

        fragmentShader = src.toString();

        this.radius = radius;
    }

    public SharpenFilter() {
        this(3);
    }

    @Override
    int createProgram() {
        return GlUtils.loadProgram(ShaderSources.vertexShader, fragmentShader);
    }

    @Override
    void registerVariables(HashMap<String, ShaderVariable> uniforms) {
        super.registerVariables(uniforms);
        uniforms.put("u_radius", ShaderVariable.intUniform());
    }

    @Override
    void bindAttributes() {
        super.bindAttributes();
        ((ShaderVariable.IntUniform) (getVariable("u_radius"))).setValue(new int[]{radius});
    }
}
