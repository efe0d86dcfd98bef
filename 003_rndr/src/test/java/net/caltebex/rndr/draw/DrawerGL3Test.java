/*
 * Renders into a 64 by 64 offscreen colour target with DrawerGL3 and checks single pixels read
 * back with GLTest.rgba. The first test draws a red rectangle, a green line, a solid blue image
 * and a white box under a y-down ortho projection. The second checks that quickPerspective puts
 * the same rectangle at the same pixels. Each test clears to opaque black first, so any pixel no
 * shape reaches reads 0, 0, 0, 255.
 */
package net.caltebex.rndr.draw;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.RenderTarget;

import org.junit.Test;

public class DrawerGL3Test {

    @Test
    public void drawsRectangleLineTextureAndBox() {
        GL3 gl = GLTest.gl3(64, 64);
        RenderTarget target = RenderTarget.create(gl, 64, 64).attach(ColorBuffer.create(gl, 64, 64));
        // The target is bound before glClear, so the clear and all later drawing land in its
        // attached colour buffer.
        target.unbindTarget().bindTarget();
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);

        ColorBuffer image = ColorBuffer.create(gl, 4, 4);
        // The image has 16 pixels of 4 bytes, 64 bytes in all, each set to 0, 0, 255, 255, which
        // is opaque blue.
        ByteBuffer pixels = ByteBuffer.allocateDirect(4 * 4 * 4);
        for (int i = 0; i < 16; i++) {
            pixels.put((byte) 0).put((byte) 0).put((byte) 255).put((byte) 255);
        }
        // put leaves the position at 64 with nothing remaining, so the buffer is rewound to let
        // write read it from the start.
        pixels.rewind();
        image.write(gl, pixels, GL.GL_UNSIGNED_BYTE);

        DrawerGL3 drawer = new DrawerGL3(gl, 64, 64);
        // Bottom 64 and top 0 make y grow downward at one unit per pixel.
        drawer.ortho(0, 64, 64, 0, -1, 1);
        drawer.fill(new Color(1, 0, 0)).stroke(new Color(0, 1, 0));
        drawer.rectangle(4, 4, 10, 10);
        // y 30.5 is the centre of pixel row 30, so a one pixel line covers that row only; the
        // sample at (20, 30) checks it.
        drawer.line(0, 30.5, 64, 30.5);
        drawer.draw(image, 40, 4);
        drawer.fill(Color.WHITE);
        // z runs from -0.5 to 0.5, inside the near and far range of -1 to 1, so the box is not
        // clipped away.
        drawer.box(40, 40, -0.5, 10, 10, 1);

        // y is flipped: rows are read bottom first
        assertArrayEquals(new int[] { 255, 0, 0, 255 }, GLTest.rgba(gl, 8, 63 - 8));
        // Pixel (8, 8) lies inside the rectangle spanning 4 to 14.
        assertArrayEquals(new int[] { 0, 255, 0, 255 }, GLTest.rgba(gl, 20, 63 - 30));
        // The image spans x 40 to 44 and y 4 to 8, so (42, 6) is one of its blue pixels.
        assertArrayEquals(new int[] { 0, 0, 255, 255 }, GLTest.rgba(gl, 42, 63 - 6));
        assertArrayEquals(new int[] { 255, 255, 255, 255 }, GLTest.rgba(gl, 45, 63 - 45));
        // (20, 20) is outside every shape and keeps the clear colour.
        assertArrayEquals(new int[] { 0, 0, 0, 255 }, GLTest.rgba(gl, 20, 63 - 20));
    }

    @Test
    public void quickPerspectiveShowsThePlaneZeroOnePixelPerUnit() {
        GL3 gl = GLTest.gl3(64, 64);
        RenderTarget target = RenderTarget.create(gl, 64, 64).attach(ColorBuffer.create(gl, 64, 64));
        target.unbindTarget().bindTarget();
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);

        // No ortho call is made here; only quickPerspective sets the projection.
        DrawerGL3 drawer = new DrawerGL3(gl, 64, 64).quickPerspective();
        drawer.fill(new Color(1, 0, 0));
        drawer.rectangle(4, 4, 10, 10);

        assertArrayEquals(new int[] { 255, 0, 0, 255 }, GLTest.rgba(gl, 8, 63 - 8));
        // (20, 20) is past the rectangle's far corner at (14, 14), so it keeps the clear colour.
        assertArrayEquals(new int[] { 0, 0, 0, 255 }, GLTest.rgba(gl, 20, 63 - 20));
    }
}
