/*
 * Fetches a noise texture from the texture manager by key; render binds the input's texture and,
 * when a target is given, binds and then unbinds it without issuing any draw call.
 */
package net.caltebex.rndr.post;

import com.jogamp.opengl.util.texture.Texture;

import javax.media.opengl.GL;

import net.caltebex.rndr.TextureManager;
import net.caltebex.rndr.fbo.FBO;

public class Noise extends PostProcessor {

    private Texture noiseMap;

    public Noise() {
        noiseMap = TextureManager.getTexture("net.caltebex.rndr.Noise:noise.png");

    }

    public void render(GL gl, FBO fbo, FBO target) {
        fbo.bindTexture();
        if (target != null) {
            target.bindTarget();

        }

        if (target != null) {
            target.unbindTarget();
        }

    }

}
