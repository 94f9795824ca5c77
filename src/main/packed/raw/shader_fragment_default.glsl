// Default fragment shader: the texel tinted by the vertex colour. "saturation" (ShaderConfig)
// blends between grey (0) and the full colour (1); values above 1 strengthen the colour. A
// program whose saturation was never set reads 0 and draws in full colour.
precision mediump float;
uniform sampler2D texture;
uniform float saturation;
varying vec4 color;
varying vec2 texCoord;

void main() {
    vec4 c = color * texture2D(texture, texCoord);
    float s = saturation > 0.0 ? saturation : 1.0;
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(grey), c.rgb, s), 0.0, 1.0), c.a);
}
