/*
 * Draws a unit UV sphere textured with one frame from one of four image sequences, choosing the
 * frame from the time so the sequence plays on the sphere. The constructor generates the sphere
 * once into a static VBO and compiles the rider shaders. preload requests every image of all four
 * sequences from the ImageLoader, and next switches sequence. draw requests the current frame,
 * binds it or the last frame it saw loaded, and draws the sphere. Sequence 1 holds 12 frames and
 * sequences 2 to 4 hold 19.
 */
package elrivik.effects;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.image.ImageLoader;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class Rider {

    /**
     * The selected sequence, from 0 to 3; next wraps 3 back to 0, and the image paths add 1 for
     * the folder number.
     */
    int ride = 0;


    VBOLayout layout;
    VBO sphere;
    Shader shader;

    /**
     * The most recent frame that draw found loaded, used as the fallback texture.
     */
    Image last;

    public void next() {
        ride = (ride + 1) % 4;
    }

    /**
     * Writes M×N cells, each as two triangles of six vertices, so the buffer must hold
     * layout.size()·M·N·6 bytes. lm is the fraction from the top pole to the bottom (polar angle
     * π·lm), and ln is the fraction around the axis (azimuth rot + 2π·ln). For m = 0 the polar
     * angle is 0, so every corner of that row sits at the top pole (x, y + r, z).
     */
    void generateSphere(ByteBuffer buffer, int instance, int M, int N, double r, double x, double y, double z, double rot) {
        BufferWriter bw = new BufferWriter(buffer);

        double u = 0;
        double v = 0;
        for (int m = 0; m < M; m++) {
            for (int n = 0; n < N; n++) {
                double lm0 = (double) m / M;
                double ln0 = (double) n / N;
                double lm1 = (double) (m + 1) / M;
                double ln1 = (double) (n + 1) / N;

                double x00 = x + (Math.sin(Math.PI * (lm0)) * Math.cos(rot + 2.0 * Math.PI * (ln0)) * r);
                double z00 = z + (Math.sin(Math.PI * (lm0)) * Math.sin(rot + 2.0 * Math.PI * (ln0)) * r);
                double y00 = y + (Math.cos(Math.PI * (lm0)) * r);
                double x10 = x + (Math.sin(Math.PI * (lm1)) * Math.cos(rot + 2 * Math.PI * (ln0)) * r);
                double z10 = z + (Math.sin(Math.PI * (lm1)) * Math.sin(rot + 2 * Math.PI * (ln0)) * r);
                double y10 = y + (Math.cos(Math.PI * lm1) * r);
                double x01 = x + (Math.sin(Math.PI * (lm0)) * Math.cos(rot + 2 * Math.PI * (ln1)) * r);
                double z01 = z + (Math.sin(Math.PI * (lm0)) * Math.sin(rot + 2 * Math.PI * (ln1)) * r);
                double y01 = y + (Math.cos(Math.PI * (lm0)) * r);
                double x11 = x + (Math.sin(Math.PI * (lm1)) * Math.cos(rot + 2 * Math.PI * (ln1)) * r);
                double z11 = z + (Math.sin(Math.PI * (lm1)) * Math.sin(rot + 2 * Math.PI * (ln1)) * r);
                double y11 = y + (Math.cos(Math.PI * lm1) * r);

                double cx = (x00 + x10 + x01 + x11) / 4;
                double cy = (y00 + y10 + y01 + y11) / 4;
                double cz = (z00 + z10 + z01 + z11) / 4;
                Vector3 n2 = new Vector3(cx, cy, cz).normalized();

                // each vertex: normal (the point on the unit sphere), texture coordinate, position
                double div = 1.0;
                bw.write(x00, y00, z00);
                // Texture u follows the azimuth fraction and v the polar fraction, so the image
                // wraps once around the sphere and runs from top to bottom; div = 1 leaves both
                // unscaled.
                bw.write(u + ln0 / div, v + lm0 / div);
                bw.write(x00, y00, z00);


                bw.write(x10, y10, z10);
                bw.write(u + ln0 / div, v + lm1 / div);
                bw.write(x10, y10, z10);


                bw.write(x11, y11, z11);
                bw.write(u + ln1 / div, v + lm1 / div);
                bw.write(x11, y11, z11);

                // This is the cell's second triangle, with corners 11, 00 and 01, sharing the
                // 00–11 diagonal with the first triangle (00, 10, 11).
                bw.write(x11, y11, z11);
                bw.write(u + ln1 / div, v + lm1 / div);
                bw.write(x11, y11, z11);


                bw.write(x00, y00, z00);
                bw.write(u + ln0 / div, v + lm0 / div);
                bw.write(x00, y00, z00);


                bw.write(x01, y01, z01);
                bw.write(u + ln1 / div, v + lm0 / div);
                bw.write(x01, y01, z01);


            }
        }
    }

    int sides = 12;
    int segments = 12;
    Image noise;
    GL3 gl3;
    ImageLoader loader;

    public Rider(GL3 gl3, ImageLoader loader, int width, int height) {
        this.gl3 = gl3;
        this.loader = loader;
        this.noise = Image.drawable(gl3, width, height);

        layout = new VBOLayout().normal(3).textureCoordinate(2).position(3);

        // 12 sides × 12 segments × 6 vertices gives 864 vertices.
        ByteBuffer sphereBB = ByteBuffer.allocateDirect(layout.size() * sides * segments * 6);
        // Radius 1 at the origin is what lets each position double as its normal.
        generateSphere(sphereBB, 0, sides, segments, 1, 0, 0, 0, 0);
        sphereBB.rewind();
        sphere = VBO.createStaticVBO(gl3, sphereBB, sphereBB.capacity());

        shader = Shader.createShader(gl3,
                VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/rider/rider.vert")),
                FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/rider/rider.frag")));

    }

    public void preload() {
        for(int set = 0; set < 4; set ++) {
            int total = 19;
            // The frame counts, 12 for the first sequence and 19 for the others, are the same ones
            // draw uses.
            if (set == 0) total = 12;
            for(int entry = 0; entry < total; entry ++) {
                // Frame numbers are 1-based and zero-padded to three digits; for example, set 0
                // and entry 0 give rides/1/001.jpg.
                Image image = loader.getImage("data/images/rides/" + (set + 1) + "/" + String.format("%03d", (entry + 1)) + ".jpg");
                image.touch();
                image.unloadable = false;
                // Only images whose state is still NotLoaded are queued, so calling preload again
                // skips frames whose state has moved on.
                if (image.getState() == Image.State.NotLoaded) {
                    loader.queue(image);
                }
            }
        }
    }

    public void draw(Matrix44 projection, Matrix44 view, double time, double intensity) {
        int count = 19;
        if (ride == 0) count = 12;
        // Ten frames per unit of time, wrapped to the sequence length. Time 2.35 gives 23, which
        // is frame 005 of a 19-frame sequence or frame 012 of sequence 1.
        int index = (int) (time * 10) % count;
        Image image = loader.getImage("data/images/rides/" + (ride + 1) + "/" + String.format("%03d", (index + 1)) + ".jpg");
        image.touch();
        image.unloadable = false;
        // The current frame is requested even when it cannot be shown yet, so it loads for later
        // draws.
        if (image.getState() == Image.State.NotLoaded) {
            loader.queue(image);
        }

        shader.begin();
        shader.setUniform("modelViewProjectionMatrix", projection.multiply(view).transpose());
        // view alone serves as the model-view matrix, so the sphere sits at the world origin with
        // radius 1.
        shader.setUniform("modelViewMatrix", view.transpose());
        shader.setUniform("normalMatrix", Transforms.normal(view).transpose());
        shader.setUniform1f("time", (float) time);
        shader.setUniform1f("intensity", (float) intensity);


        sphere.bind();
        // fall back to the last loaded frame while the current one is still loading
        if (image.getState() == Image.State.Loaded) {
            image.texture.bind(gl3);
            gl3.glTexParameteri (GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
            gl3.glTexParameteri (GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
            last = image;
        } else if (last != null && last.getState() == Image.State.Loaded) {
            last.texture.bind(gl3);
            gl3.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
            gl3.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
        }


        // The vertex count matches what the constructor generated.
        VBODrawer.draw(gl3, shader, sphere, layout, GL3.GL_TRIANGLES, sides * segments * 6);
        sphere.unbind();

        gl3.glBindTexture(GL.GL_TEXTURE_2D, 0);
        shader.end();

    }

}
