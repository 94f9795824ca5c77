// Default fragment shader of the four-unit mode. The world atlas is split into four 2048 units
// (unit = x half + 2 * y half) and texCoord spans [0, 2): its integer part selects the unit and
// its fractional part is the position inside it. GLSL ES 2.0 only allows constant sampler
// indices, hence the branches.
precision mediump float;
uniform sampler2D texture[4];
uniform int units;
uniform float saturation;
varying vec4 color;
varying vec2 texCoord;

void main() {
    vec2 cell = floor(texCoord);
    vec2 uv = texCoord - cell;
    float unit = cell.x + 2.0 * cell.y;
    vec4 t;
    if (units < 2 || unit < 0.5)
        t = texture2D(texture[0], units < 2 ? texCoord : uv);
    else if (unit < 1.5)
        t = texture2D(texture[1], uv);
    else if (unit < 2.5)
        t = texture2D(texture[2], uv);
    else
        t = texture2D(texture[3], uv);
    vec4 c = color * t;
    float s = saturation > 0.0 ? saturation : 1.0;
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(grey), c.rgb, s), 0.0, 1.0), c.a);
}
