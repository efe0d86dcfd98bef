/*
 * Feeds Rider a loader whose 38 images, 19 for each of rides 1 and 2, are already marked loaded,
 * then checks which image it shows at 2.35 s before and after next().
 */
package elrivik.effects;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import elrivik.GLTestContext;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.image.ImageLoader;
import net.caltebex.rndr.math.Matrix44;

public class RiderTest {

    @Test
    public void showsTenFramesASecondModuloTheRidesFrameCount() {
        GLTestContext gl = new GLTestContext(64, 64);
        // The loader thread never runs; rides 1 and 2 are marked loaded with a 1x1 texture.
        ImageLoader loader = new ImageLoader(gl.gl3.getContext());
        Image pixel = Image.drawable(gl.gl3, 1, 1);
        for (int i = 0; i < 38; i++) {
            Image image = loader.getImage(String.format("data/images/rides/%d/%03d.jpg", i / 19 + 1, i % 19 + 1));
            image.texture = pixel.texture;
            image.setState(Image.State.Loaded);
        }
        Rider rider = new Rider(gl.gl3, loader, 64, 64);
        // 2.35 s at ten frames a second is frame 23; file names count from 1, so frame 11 of ride
        // 1 is 012.jpg and frame 4 of ride 2 is 005.jpg.
        rider.draw(Matrix44.Identity, Matrix44.Identity, 2.35, 1);
        assertSame(loader.getImage("data/images/rides/1/012.jpg"), rider.last); // 23 % 12 = 11
        rider.next();
        rider.draw(Matrix44.Identity, Matrix44.Identity, 2.35, 1);
        assertSame(loader.getImage("data/images/rides/2/005.jpg"), rider.last); // 23 % 19 = 4
        gl.destroy();
    }
}
