/*
 * Tessellates the figure of the shared SVG test document and draws it with
 * TessellationRendererGL3, then checks sampled pixels for the expected colours. No render target
 * is bound, so drawing goes to the framebuffer GLTest.gl3 made current.
 */
package net.caltebex.rndr.draw;

import static org.junit.Assert.assertArrayEquals;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.svg.SVGLoader;
import net.caltebex.rndr.svg.SVGLoaderTest;

import org.junit.Test;

public class TessellationRendererGL3Test {

    @Test
    public void drawsTessellatedSVG() throws Exception {
        GL3 gl = GLTest.gl3(64, 64);
        Tessellation tessellation = Tessellation.tessellate(
                SVGLoader.loadSVG(SVGLoaderTest.shapesSVG()).composition().figure());

        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        // The y-down ortho maps one SVG unit to one pixel, and the identity matrix leaves the
        // figure unmoved.
        TessellationRendererGL3.drawTessellation(gl, Transforms.ortho(0, 64, 64, 0, -1, 1), Matrix44.Identity, tessellation);

        // y is flipped: rows are read bottom first
        assertArrayEquals(new int[] { 255, 0, 0, 255 }, GLTest.rgba(gl, 18, 63 - 18));
        assertArrayEquals(new int[] { 0, 0, 255, 255 }, GLTest.rgba(gl, 40, 63 - 7));
        assertArrayEquals(new int[] { 0, 0, 255, 255 }, GLTest.rgba(gl, 48, 63 - 30));
        assertArrayEquals(new int[] { 0, 255, 0, 255 }, GLTest.rgba(gl, 30, 63 - 58));
        // Both black samples fall where the figure leaves the clear colour.
        assertArrayEquals(new int[] { 0, 0, 0, 255 }, GLTest.rgba(gl, 33, 63 - 40));
        assertArrayEquals(new int[] { 0, 0, 0, 255 }, GLTest.rgba(gl, 40, 63 - 3));
    }
}
