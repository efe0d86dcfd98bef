#version 150

// One instance per glyph: a strip bent along the quadratic segments of a contour.
// controlPoints holds 3 points (start, control, end) per segment, paths is the segment count.
const int maxSegments = 16;

uniform mat4 modelViewProjectionMatrix;
uniform vec2 controlPoints[3 * maxSegments];
uniform int paths;
uniform bool pathClosed;
// (t, offset, length, weight) per glyph: t and length in segments, offset and weight in px.
uniform samplerBuffer positions;

in vec2 texCoord0;
in vec2 position;

out vec2 va_texCoord0;

void main() {
    vec4 glyph = texelFetch(positions, gl_InstanceID);
    float count = float(paths);

    float s = glyph.x + (position.x + 0.5) * glyph.z;
    if (pathClosed) {
        s = mod(s, count);
    } else {
        s = clamp(s, 0.0, count);
    }
    int i = min(int(floor(s)), paths - 1);
    float f = s - float(i);

    vec2 p0 = controlPoints[3 * i];
    vec2 c = controlPoints[3 * i + 1];
    vec2 p1 = controlPoints[3 * i + 2];

    float g = 1.0 - f;
    vec2 point = g * g * p0 + 2.0 * g * f * c + f * f * p1;
    vec2 tangent = normalize(2.0 * g * (c - p0) + 2.0 * f * (p1 - c));
    vec2 normal = vec2(-tangent.y, tangent.x);

    va_texCoord0 = texCoord0;
    gl_Position = modelViewProjectionMatrix * vec4(point + normal * (glyph.y + position.y * glyph.w), 0.0, 1.0);
}
