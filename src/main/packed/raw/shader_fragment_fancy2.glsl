// "Fancy 2": the default shader with a warm tint (more red, less blue).
precision mediump float;
uniform sampler2D texture;
uniform float saturation;
varying vec4 color;
varying vec2 texCoord;

void main() {
    vec4 c = color * texture2D(texture, texCoord);
    float s = saturation > 0.0 ? saturation : 1.0;
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    vec3 rgb = clamp(mix(vec3(grey), c.rgb, s), 0.0, 1.0);
    gl_FragColor = vec4(clamp(rgb * vec3(1.08, 1.0, 0.88), 0.0, 1.0), c.a);
}
