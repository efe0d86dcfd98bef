/*
 * Holds an image as a JOGL Texture, with an optional int pixel array on the CPU side for per-pixel
 * reads and writes. A loadable image has only a URL and the state NotLoaded until a loader fills
 * in its texture. The other factories build an image directly from a texture, a BufferedImage, a
 * file or a new drawable texture. For pixel work, download copies the texture into pixels, sample
 * and write read and change pixels, and upload sends them back. lastTouched records recent use so
 * idle textures can be unloaded.
 */
package net.caltebex.rndr.image;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.color.Color;

public final class Image {

    public enum State {
        NotLoaded,
        Queued,
        Loaded;
    }

    public String name;
    public void setState(State state) {
        this.state = state;
    }

    private Image() {}

    public State getState() {
        return state;
    }
    public State state;
    /**
     * When true, a loader may destroy the texture after a period without touch().
     */
    public boolean unloadable = true;
    /**
     * Milliseconds from System.currentTimeMillis, set by touch().
     */
    long lastTouched;
    public Texture texture;
    public int width;
    public int height;

    public Image write(int x, int y, Color color) {
        // Channels are expected in 0..1 and are scaled and truncated, so 0.5 becomes 127. A value
        // above 1 wraps under the 0xff mask: 1.2 gives 306, which becomes 50.
        int ir = (int) (color.r * 255.0);
        int ig = (int) (color.g * 255.0);
        int ib = (int) (color.b * 255.0);
        int ia = (int) (color.a * 255.0);

        // packed as ABGR so that the bytes read RGBA in memory order
        int c = ((ia&0xff) << 24) + ((ib&0xff) << 16) + ((ig&0xff) << 8) + ((ir&0xff));
        // Row-major index without bounds checks. pixels must already exist, either from drawable
        // or from download.
        pixels[y * width + x] = c;
        return this;
    }
    public int[] pixels = null;
    private IntBuffer pixelBuffer;
    private GL gl;
    public URL url;
    public static Image createLoadable(URL url) {
        Image image = new Image();
        image.url = url;
        image.state = State.NotLoaded;
        return image;
    }

    /**
     * width and height come from the image size; the texture's own size may be larger.
     */
    private Image(Texture texture) {
        this.texture = texture;
        this.width = texture.getImageWidth();
        this.height = texture.getImageHeight();
    }

    public static Image createLoadable(File file) {
        Image image = new Image();
        try {
            // If the URL is malformed, a stack trace is printed and an image with a null url is
            // still returned.
            image.url = file.toURI().toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        image.state = State.NotLoaded;
        return image;
    }

    public static Image fromTexture(GL gl, Texture texture) {
        return new Image(texture);
    }

    public static Image fromBufferedImage(GL gl, BufferedImage bufferedImage) {
        // Mipmaps are requested for the new texture.
        Texture texture = AWTTextureIO.newTexture(gl.getGLProfile(), bufferedImage, true);
        Image image = new Image(texture);
        image.gl = gl;
        image.state = Image.State.Loaded;
        return image;
    }

    public static Image drawable(GL gl, int width, int height) {

        IntBuffer textures = IntBuffer.allocate(1);

        gl.glGenTextures(1, textures);
        int textureObject = textures.get(0);

        gl.glBindTexture(GL.GL_TEXTURE_2D, textureObject);
        // The new texture starts with 4 random bytes per pixel.
        ByteBuffer b = ByteBuffer.allocate(width * height * 4);
        for (int i = 0; i < width * height * 4; i++) {
            b.put((byte) (Math.random() * 255));
        }
        b.rewind();
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, width, height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, b);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);


        // Wraps the existing texture object; false marks it as not flipped vertically, which
        // sample uses to pick the row order.
        Texture texture = new Texture(textureObject, GL.GL_TEXTURE_2D, width, height, width, height, false);
        Image image = new Image(texture);
        // The pixel array starts all zero and does not reflect the texture until written and
        // uploaded.
        image.pixels = new int[width * height];
        image.pixelBuffer = IntBuffer.wrap(image.pixels);
        image.gl = gl;
        image.state = State.Loaded;
        return image;
    }


    public Image touch() {
        lastTouched = System.currentTimeMillis();
        return this;
    }

    public long timeSinceLastTouch() {
        return System.currentTimeMillis() - lastTouched;
    }
    @Override
    public String toString() {
        return "Image{" +
                "name='" + name + '\'' +
                ", state=" + state +
                ", unloadable=" + unloadable +
                ", lastTouched=" + lastTouched +
                ", texture=" + texture +
                ", width=" + width +
                ", height=" + height +
                ", pixels=" + Arrays.toString(pixels) +
                ", pixelBuffer=" + pixelBuffer +
                ", gl=" + gl +
                ", url=" + url +
                "} " + super.toString();
    }

    public void save(File file) {
        try {
            TextureIO.write(texture, file);

        } catch (IOException e) {
            throw new RNDRException(e);
        }
    }


    public void download() {
        // The pixel array is created on the first download, sized to the image dimensions.
        if (pixels == null) {
            pixels = new int[texture.getImageWidth() * texture.getImageHeight()];
            pixelBuffer = IntBuffer.wrap(pixels);
        }
        texture.bind(gl);

        // Reads mip level 0 of the bound texture as RGBA bytes into the int array, in the packing
        // that write and sample use, with red in the low byte.
        gl.getGL2GL3().glGetTexImage(texture.getTarget(), 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixelBuffer);
    }

    public Color sample(int x, int y) {
        // Converts y to the stored row order when the texture is not flagged as flipped. With
        // height 100, y = 0 reads row 99.
        if(!texture.getMustFlipVertically()) {
            y = texture.getImageHeight() - 1 - y;
        }

        // Coordinates outside the image clamp to the nearest edge, so x = -5 reads column 0.
        if(x < 0) x = 0;
        if(y < 0) y = 0;
        if(x >= texture.getImageWidth()) x = texture.getImageWidth()-1;
        if(y >= texture.getImageHeight()) y = texture.getImageHeight()-1;

        int c = pixels[y * width + x];
        Color color = new Color();
        color.r = (c & 0xff) / 255.0;
        color.g = ((c >> 8) & 0xff) / 255.0;
        color.b = ((c >> 16) & 0xff) / 255.0;
        color.a = ((c >> 24) & 0xff) / 255.0;
        return color;
    }

    public void upload() {
        texture.bind(gl);
        texture.enable(gl);
        // The buffer is rewound so the upload always reads from the first pixel.
        pixelBuffer.rewind();
        gl.getGL2GL3()
                .glTexImage2D(texture.getTarget(), 0,
                        GL.GL_RGBA, texture.getWidth(), texture.getHeight(),
                        0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixelBuffer);
    }

    public static Image loadFromFile(GL gl, String filename) {
        Image image = null;

        // Rectangle textures are turned off, so the loaded texture uses GL_TEXTURE_2D, which
        // glGenerateMipmap below expects.
        TextureIO.setTexRectEnabled(false);
        try {
            image = new Image(TextureIO.newTexture(new File(filename), true));
        } catch (GLException e) {
            throw new RNDRException(e.getMessage());
        } catch (IOException e) {
            throw new RNDRException(e.getMessage());
        }

        // Generates mipmaps for whatever texture is bound to GL_TEXTURE_2D, on GL3 contexts only.
        if(gl.isGL3()) {
            gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
        }
        image.gl = gl;
        return image;
    }

    public void destroy(GL gl)  {
        texture.destroy(gl);
    }
}
