/*
 * Runs ParticleDynamics for 120 frames at 60 frames a second of time and checks that the position
 * buffer changed yet no component left [-0.5001, 0.5001].
 */
package elrivik.effects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import elrivik.GLTestContext;
import net.caltebex.rndr.math.Matrix44;

public class ParticleDynamicsTest {

    @Test
    public void positionsMoveButStayWithinHalfAUnitPerAxis() {
        GLTestContext gl = new GLTestContext(64, 64);
        ParticleDynamics particles = new ParticleDynamics(gl.gl3);
        particles.draw(Matrix44.Identity, Matrix44.Identity, 0);
        // frame % 2 picks the current one of the two position buffers.
        float[] first = gl.read(particles.positions[particles.frame % 2]);
        for (int frame = 1; frame < 120; frame++) particles.draw(Matrix44.Identity, Matrix44.Identity, frame / 60.0);
        float[] p = gl.read(particles.positions[particles.frame % 2]);
        assertFalse(Arrays.equals(first, p));
        // Seeds lie in [-0.5, 0.5); each step moves 1% toward 0.5 * a sine and w is copied.
        for (float v : p) assertTrue(Math.abs(v) <= 0.5001f);
        gl.destroy();
    }
}
