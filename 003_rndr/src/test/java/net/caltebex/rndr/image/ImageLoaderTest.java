/*
 * Checks that an ImageLoader running on its own thread, with the context of an offscreen GL3
 * drawable, takes a queued image to the Loaded state. A 6×3 PNG is written to a temp file,
 * requested through getImage, touched and queued. The test then polls the image state every 50 ms
 * for up to ten seconds.
 */
package net.caltebex.rndr.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;

import org.junit.Test;

public class ImageLoaderTest {

    @Test
    public void loaderOnItsOwnContextLoadsAQueuedImage() throws Exception {
        GLProfile profile = GLProfile.get("GL3");
        GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
                .createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 4, 4);
        // creates the context and leaves it released, for the loader thread to make current
        drawable.display();
        File file = File.createTempFile("image", ".png");
        try {
            ImageIO.write(new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB), "png", file);
            ImageLoader loader = new ImageLoader(drawable.getContext());
            // The loader runs as a daemon so that a thread that never ends cannot keep the JVM
            // alive after the test.
            loader.setDaemon(true);
            loader.start();
            Image image = loader.getImage(file.getPath());
            image.touch();
            loader.queue(image);
            long until = System.currentTimeMillis() + 10000;
            // The loader thread keeps running, so the test polls instead of joining it. The
            // deadline turns a stuck load into a failed assertion rather than a hang.
            while (image.getState() != Image.State.Loaded && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            assertEquals(Image.State.Loaded, image.getState());
        } finally {
            file.delete();
        }
    }
}
