/*
 * Converts a Figure into PrimitiveData, each one GL draw command with its vertices, its source
 * polygon and which colour to use. Filled polygons go through the GLU tessellator under the
 * nonzero winding rule, whose begin and vertex callbacks open and fill one PrimitiveData per
 * primitive it emits; stroked polygons add one line loop or strip per contour directly. No GL
 * buffers are made here: createVBO must run on each PrimitiveData, with a GL3 context and shader,
 * before it is drawn.
 */
package net.caltebex.rndr.draw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUtessellator;
import javax.media.opengl.glu.GLUtessellatorCallbackAdapter;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBOLayout;

/**
 * The GL primitives of a Figure: triangles for each filled polygon (nonzero winding) and a line
 * loop or strip for each contour of each stroked polygon.
 */
public class Tessellation {

    public static class PrimitiveData {
        public enum ColorSource {
            Fill,
            Stroke
        }

        /**
         * Two floats per vertex, the position.
         */
        public static VBOLayout layout = new VBOLayout().position(2);

        /**
         * The polygon of the figure itself, so later changes to its transform or colors show.
         */
        public Polygon polygon;
        /**
         * Tells the drawer whether the polygon's fill or its stroke colours this primitive.
         */
        public ColorSource colorSource;
        /**
         * For fills, the mode the tessellator passes to begin, such as triangles, a fan or a
         * strip; for strokes, GL_LINE_LOOP or GL_LINE_STRIP.
         */
        public int command;
        /**
         * Holds the contour's own Vertex objects, or ones made by combine, not copies.
         */
        public List<Vertex> vertices = new ArrayList<>();

        /**
         * Both stay null until createVBO runs.
         */
        public VBO vbo;
        public VAO vao;

        public PrimitiveData(Polygon polygon, ColorSource colorSource, int command) {
            this.polygon = polygon;
            this.colorSource = colorSource;
            this.command = command;
        }

        /**
         * Uploads the vertices in the static layout and sets vbo and vao.
         */
        public void createVBO(GL3 gl3, Shader shader) {
            // Two floats are written per vertex, matching the layout stride, so the buffer is
            // filled exactly.
            int size = vertices.size() * layout.size();
            ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            for (Vertex vertex : vertices) {
                // Positions are narrowed to float for the GL buffer.
                buffer.putFloat((float) vertex.position.x);
                buffer.putFloat((float) vertex.position.y);
            }
            // The puts leave the position at the end, so it is reset before the upload reads the
            // buffer.
            buffer.rewind();
            vbo = VBO.createStaticVBO(gl3, buffer, size);
            vao = VAO.createVAO(gl3, vbo, layout, shader);
        }
    }

    public List<PrimitiveData> data = new ArrayList<>();

    public static Tessellation tessellate(Figure figure) {
        final Tessellation tessellation = new Tessellation();
        GLUtessellator tess = GLU.gluNewTess();
        GLUtessellatorCallbackAdapter callback = new GLUtessellatorCallbackAdapter() {
            // The primitive being filled: beginData replaces it and vertex appends to it, which
            // relies on GLU calling begin before any vertices.
            PrimitiveData current;

            @Override
            public void beginData(int type, Object polygon) {
                // The polygon argument is the object passed to gluTessBeginPolygon, so every fill
                // primitive points back at its own figure polygon.
                current = new PrimitiveData((Polygon) polygon, PrimitiveData.ColorSource.Fill, type);
                tessellation.data.add(current);
            }

            @Override
            public void vertex(Object vertex) {
                current.vertices.add((Vertex) vertex);
            }

            @Override
            public void combine(double[] coords, Object[] data, float[] weight, Object[] outData) {
                // GLU calls this where contours cross and it needs a new point; the new vertex
                // takes only the coordinates, since a Vertex carries nothing but a position to
                // blend by weight.
                outData[0] = new Vertex(new Vector2(coords[0], coords[1]));
            }

            @Override
            public void error(int errnum) {
                // Throwing inside the tessellator ends tessellate, and the finally block still
                // deletes the tessellator.
                throw new RNDRException("tessellation failed: error " + errnum);
            }
        };
        // Only the data variant of begin is registered, so beginData receives the polygon; no end
        // callback is needed because the next begin replaces current.
        GLU.gluTessCallback(tess, GLU.GLU_TESS_BEGIN_DATA, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_VERTEX, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_COMBINE, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_ERROR, callback);
        // Under nonzero winding, a hole stays empty only if it winds opposite to its outer
        // contour; overlapping contours that wind the same way fill.
        GLU.gluTessProperty(tess, GLU.GLU_TESS_WINDING_RULE, GLU.GLU_TESS_WINDING_NONZERO);
        // A fixed +z normal spares GLU from estimating one from these flat points and fixes the
        // sign used for winding.
        GLU.gluTessNormal(tess, 0, 0, 1);

        try {
            for (Polygon polygon : figure) {
                if (polygon.fill != null) {
                    GLU.gluTessBeginPolygon(tess, polygon);
                    for (PolygonContour contour : polygon) {
                        GLU.gluTessBeginContour(tess);
                        for (Vertex vertex : contour) {
                            // The Vertex is the callback data, so vertex() gets the same object
                            // back; a fresh coordinate array per call is needed because GLU may
                            // read it until gluTessEndPolygon.
                            GLU.gluTessVertex(tess, new double[] { vertex.position.x, vertex.position.y, 0 }, 0, vertex);
                        }
                        GLU.gluTessEndContour(tess);
                    }
                    GLU.gluTessEndPolygon(tess);
                }
                if (polygon.stroke != null) {
                    for (PolygonContour contour : polygon) {
                        PrimitiveData pd = new PrimitiveData(polygon, PrimitiveData.ColorSource.Stroke,
                                contour.closed ? GL.GL_LINE_LOOP : GL.GL_LINE_STRIP);
                        pd.vertices.addAll(contour.vertices);
                        tessellation.data.add(pd);
                    }
                }
            }
        } finally {
            GLU.gluDeleteTess(tess);
        }
        return tessellation;
    }
}
