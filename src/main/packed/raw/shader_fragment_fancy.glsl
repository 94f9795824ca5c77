// "Fancy": the default shader with a gentle S-curve on the colour for more contrast.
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
    vec3 curved = rgb * rgb * (3.0 - 2.0 * rgb);
    gl_FragColor = vec4(mix(rgb, curved, 0.35), c.a);
}
