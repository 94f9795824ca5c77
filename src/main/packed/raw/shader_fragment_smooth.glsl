// "Smooth": blends the four nearest texels by hand, so scaled pixel art looks soft even though
// the world texture is sampled with GL_NEAREST. Only registered in single-texture mode, where
// the atlas is 4096 texels wide.
precision mediump float;
uniform sampler2D texture;
uniform float saturation;
varying vec4 color;
varying vec2 texCoord;

const float SIZE = 4096.0;

void main() {
    vec2 p = texCoord * SIZE - 0.5;
    vec2 f = fract(p);
    vec2 base = (floor(p) + 0.5) / SIZE;
    vec2 d = vec2(1.0 / SIZE, 0.0);
    vec4 top = mix(texture2D(texture, base), texture2D(texture, base + d.xy), f.x);
    vec4 bottom = mix(texture2D(texture, base + d.yx), texture2D(texture, base + d.xx), f.x);
    vec4 c = color * mix(top, bottom, f.y);
    float s = saturation > 0.0 ? saturation : 1.0;
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(grey), c.rgb, s), 0.0, 1.0), c.a);
}
