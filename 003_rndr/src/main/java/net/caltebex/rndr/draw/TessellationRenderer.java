/*
 * Draws tessellated polygons with the fixed-function OpenGL 2 pipeline in immediate mode. Each
 * primitive is drawn inside its own matrix push/pop and multiplied by its polygon's transform. It
 * is colored from the polygon's fill or stroke, or from override colors in the smooth variant, and
 * emitted between glBegin and glEnd using only x and y.
 */
package net.caltebex.rndr.draw;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import net.caltebex.rndr.color.Color;

public class TessellationRenderer {


    /**
     * Selects the model-view matrix first so the outer push and each per-primitive push/pop act on
     * it, leaving the caller's matrix unchanged afterwards. A primitive whose color source is
     * neither Fill nor Stroke keeps whatever GL color was current.
     */
    public static void drawTessellation(GL2 gl2, Tessellation ts) {
        gl2.glMatrixMode(GL2.GL_MODELVIEW);
        gl2.glPushMatrix();
        for (Tessellation.PrimitiveData pd : ts.data) {
            gl2.glPushMatrix();
            applyTransform(gl2, pd);

            if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Fill) {
                gl2.glColor4d(pd.polygon.fill.r, pd.polygon.fill.g, pd.polygon.fill.b, pd.polygon.fill.a);
            } else if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Stroke) {
                gl2.glColor4d(pd.polygon.stroke.r, pd.polygon.stroke.g, pd.polygon.stroke.b, pd.polygon.stroke.a);
            }

            gl2.glBegin(pd.command);
            for (Vertex vertex : pd.vertices) {
                gl2.glVertex2d(vertex.position.x, vertex.position.y);
            }
            gl2.glEnd();
            gl2.glPopMatrix();
        }
        gl2.glPopMatrix();
    }

    /**
     * Copies the polygon's 4×4 matrix into a new 16-float buffer and multiplies it onto the
     * current matrix; the rewind makes glMultMatrixf read from index 0.
     */
    public static void applyTransform(GL2 gl2, Tessellation.PrimitiveData pd) {
        FloatBuffer fb = FloatBuffer.allocate(16);
        pd.polygon.transform.matrix.toFloatBuffer(fb);
        fb.rewind();
        gl2.glMultMatrixf(fb);
    }

    /**
     * Passes null overrides, so each polygon's own fill and stroke are used.
     */
    public static void drawTessellationSmooth(GL2 gl2, Tessellation ts) {
        drawTessellationSmooth(gl2, ts, null, null);
    }

    /**
     * Turns on line smoothing and source-alpha blending and leaves them enabled on return. A
     * non-null fill or stroke replaces the polygon's color for every primitive with that source.
     * Unlike drawTessellation it selects no matrix mode, so it pushes whichever matrix is current.
     */
    public static void drawTessellationSmooth(GL2 gl2, Tessellation ts, Color fill, Color stroke) {

        gl2.glEnable(GL2.GL_LINE_SMOOTH);
        gl2.glEnable(GL2.GL_BLEND);
        gl2.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        gl2.glPushMatrix();
        for (Tessellation.PrimitiveData pd : ts.data) {
            gl2.glPushMatrix();
            applyTransform(gl2, pd);

            if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Fill) {
                if (fill != null ) {
                    gl2.glColor4d(fill.r, fill.g, fill.b, fill.a);
                } else {
                    gl2.glColor4d(pd.polygon.fill.r, pd.polygon.fill.g, pd.polygon.fill.b, pd.polygon.fill.a);
                }
            } else if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Stroke) {

                if (stroke != null) {
                    gl2.glColor4d(stroke.r, stroke.g, stroke.b, stroke.a);
                } else {
                    gl2.glColor4d(pd.polygon.stroke.r, pd.polygon.stroke.g, pd.polygon.stroke.b, pd.polygon.stroke.a);
                }
            }

            gl2.glBegin(pd.command);
            // Triangle lists are read in groups of three, so the vertex count must be a multiple
            // of 3; otherwise get(i + 2) throws IndexOutOfBoundsException.
            if (pd.command == GL.GL_TRIANGLES) {
                for (int i = 0; i < pd.vertices.size(); i += 3) {
                    Vertex v0 = pd.vertices.get(i);
                    Vertex v1 = pd.vertices.get(i + 1);
                    Vertex v2 = pd.vertices.get(i + 2);
                    gl2.glVertex2d(v0.position.x, v0.position.y);
                    gl2.glVertex2d(v1.position.x, v1.position.y);
                    gl2.glVertex2d(v2.position.x, v2.position.y);
                }

            } else {
                for (Vertex vertex : pd.vertices) {
                    gl2.glVertex2d(vertex.position.x, vertex.position.y);
                }
            }
            gl2.glEnd();
            gl2.glPopMatrix();
        }
        gl2.glPopMatrix();
    }
}
