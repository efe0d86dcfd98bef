#version 150

// One instance per cell. positions holds (cellX, cellY, fill, dir) in cell units; a cell is 16 px.
uniform mat4 modelViewProjectionMatrix;
uniform samplerBuffer positions;
uniform float fadingFactor;
uniform float slidingFactor;

in vec2 texCoord0;
in vec2 position;

out vec2 va_texCoord0;
out vec2 va_world;
out float va_fill;

const float cellSize = 16.0;

void main() {
    vec4 cell = texelFetch(positions, gl_InstanceID);
    float fill = clamp(cell.z, 0.0, 1.0);

    // Sliding: while the cell is not full it comes in from one cell away along dir * 2pi/16.
    float angle = cell.w * 6.28318530718 / 16.0;
    vec2 direction = vec2(cos(angle), sin(angle));
    vec2 centre = (cell.xy + 0.5) * cellSize - direction * (1.0 - fill) * cellSize * slidingFactor;

    // Without fading the cell grows with fill; with fading it keeps full size and fades instead.
    float size = cellSize * mix(fill, 1.0, fadingFactor);

    va_world = centre + position * size;
    va_texCoord0 = texCoord0;
    va_fill = fill;
    gl_Position = modelViewProjectionMatrix * vec4(va_world, 0.0, 1.0);
}
