precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float _alpha;
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(color.rgb, color.a * _alpha);
}
