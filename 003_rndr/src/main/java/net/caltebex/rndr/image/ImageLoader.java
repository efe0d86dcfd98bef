/*
 * A background thread that loads image textures on a GL context that shares objects with the
 * rendering context. Callers get one cached Image per name or URL from getImage, then pass it to
 * queue. run takes names from a blocking queue, loads each one with TextureIO, marks it Loaded and
 * adds it to active. At the top of each pass, run first unloads unloadable active images that have
 * not been touched for over a second. entries and active are used from several threads and are
 * guarded by synchronizing on them.
 */
package net.caltebex.rndr.image;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLException;
import javax.media.opengl.GLOffscreenAutoDrawable;

import net.caltebex.rndr.RNDRException;

public class ImageLoader extends Thread {

    private static Logger logger = Logger.getLogger(ImageLoader.class.getName());
    private Map<String, Image> entries = new HashMap<String, Image>();

    private final static int QueueSize = 10000;
    /**
     * Bounded to 10000 names. queue uses offer, whose result is ignored, so requests made while
     * the queue is full are dropped.
     */
    private final BlockingQueue<String> queue = new ArrayBlockingQueue<String>(QueueSize);
    GLContext context;

    public final Set<Image> active = new HashSet<Image>();
    GL gl;
    public ImageLoader(GL gl) {
        GLDrawable drawable = gl.getContext().getGLDrawable();
        // A 640×480 offscreen drawable whose context shares objects with the given one, so
        // textures loaded here can be used by the renderer.
        GLOffscreenAutoDrawable offscreen = GLDrawableFactory.getFactory(drawable.getGLProfile()).createOffscreenAutoDrawable(null, drawable.getChosenGLCapabilities(), null, 640, 480);
        offscreen.setSharedContext(gl.getContext());
        // Displaying once brings the offscreen drawable up before its context is read below.
        offscreen.display();
        this.gl = gl;

        context = offscreen.getContext();
    }

    /**
     * Uses the given context directly; gl stays null on this path.
     */
    public ImageLoader(GLContext context) {
        this.context = context;

    }

    /**
     * Keyed by the name as given; repeated calls with the same name return the same Image.
     */
    public Image getImage(String name) {
        synchronized (entries) {
            Image entry = entries.get(name);
            if(entry == null) {
                entry = Image.createLoadable(new File(name));
                entry.name = name;
                entries.put(name, entry);
            }

            return entry;
        }

    }

    public Image getImage(URL url) {
        synchronized (entries) {
            // Keyed by the URL string. The same file requested by file name and by URL therefore
            // gets two separate entries.
            Image entry = entries.get(url.toString());
            if(entry == null) {
                entry = Image.createLoadable(url);
                entry.name = url.toString();
                entries.put(url.toString(), entry);
            }

            return entry;
        }
    }


    public void queue(Image entry) {
        logger.info("queued: " + entry + " " + queue.size());
        // Looks up the entry by name, so the image must come from getImage. Its state becomes
        // Queued before the name enters the queue.
        getImage(entry.name).setState(Image.State.Queued);
        queue.offer(entry.name);
    }

    @Override
    public void run() {

        try {
            while (true) {
                // The loader context is made current at the start of every pass, before any
                // texture is destroyed or created.
                context.makeCurrent();
                synchronized (active) {


                    // Removals are collected first and applied after the loop, so active is not
                    // changed while it is being iterated.
                    List<Image> toRemove = new ArrayList<Image>();
                    for (Image entry : active) {
                        long delta = entry.timeSinceLastTouch();
                        // Example: an image last touched 1200 ms ago with unloadable true is
                        // destroyed and set back to NotLoaded. This check runs only once per
                        // queued item, because take() below blocks.
                        if (delta > 1000 && entry.unloadable) {
                            logger.info("unloading texture for: " + entry);
                            if(entry.texture != null) {
                                entry.texture.destroy(context.getGL());
                            }
                            entry.texture = null;
                            entry.setState(Image.State.NotLoaded);

                            toRemove.add(entry);
                        }
                    }
                    for (Image entry : toRemove) {
                        active.remove(entry);
                    }
                }

                // Blocks until a name is queued; an interrupt ends the thread through the outer
                // catch.
                String name = queue.take();

                Image entry = getImage(name);
                long timeSinceTouch = entry.timeSinceLastTouch();
                // skip requests that went stale while waiting in the queue
                if(timeSinceTouch >= 3500 && entry.unloadable) {
                    synchronized(entries) {
                        entry.setState(Image.State.NotLoaded);
                        entry.texture = null;
                        continue;
                    }
                }

                try {
                    TextureIO.setTexRectEnabled(false);
                    // Loads from the entry's URL with mipmaps requested.
                    Texture texture = TextureIO.newTexture(entry.url, true, null);
                    // Generates mipmaps explicitly on GL3, then unbinds the texture so the loader
                    // context does not keep it bound.
                    if(context.getGL().isGL3()) {
                        texture.bind(context.getGL());
                        context.getGL().getGL3().glGenerateMipmap(GL.GL_TEXTURE_2D);
                        context.getGL().glBindTexture(GL.GL_TEXTURE_2D, 0);

                    }
                    // Waits until the upload has finished before the texture is handed to the
                    // rendering thread.
                    context.getGL().glFinish();
                    synchronized (entries) {
                        entry.texture = texture;
                        entry.setState(Image.State.Loaded);
                        entry.width = entry.texture.getImageWidth();
                        entry.height = entry.texture.getImageHeight();
                        logger.info("loaded image: " + entry);
                    }

                    // Touching the image right after loading keeps the next pass from unloading it
                    // at once.
                    entry.touch();
                    synchronized (active) {
                        active.add(entry);
                    }
                } catch (GLException e) {
                    // Back to NotLoaded, so a later queue call tries again.
                    entry.setState(Image.State.NotLoaded);
                    logger.log(Level.SEVERE, "OpenGLException while loading: " + entry, e);
                } catch (IOException e) {
                    entry.setState(Image.State.NotLoaded);
                    logger.log(Level.SEVERE, "IO exception while loading:  " + entry, e);
                }
            }
        } catch (InterruptedException e) {
           throw new RNDRException(e);
        }

    }
}
