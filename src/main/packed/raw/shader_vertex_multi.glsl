// Vertex shader of the four-unit mode: the same as the single one. Texture coordinates span
// [0, 2) on both axes there; the fragment shader picks the unit from their integer part.
attribute vec2 vVertex;
attribute vec4 vColor;
attribute vec2 vTexCoord;
uniform vec2 viewport;
uniform vec2 offset;
varying vec4 color;
varying vec2 texCoord;

void main() {
    color = vColor;
    texCoord = vTexCoord;
    gl_Position = vec4((vVertex.x + offset.x) * viewport.x - 1.0, (vVertex.y + offset.y) * viewport.y + 1.0, 0.0, 1.0);
}
