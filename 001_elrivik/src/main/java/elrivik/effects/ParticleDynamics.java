/*
 * Simulates 256 by 256 particles on the GPU by keeping their positions in two float textures that
 * take turns as source and destination. Each draw first renders a full-texture quad with the
 * update shader into the destination target while sampling the source. It then draws one tiny quad
 * instance per texel with the particle shader, with the fresh destination bound and additive
 * blending. Frame parity swaps the roles, so a pass never reads the texture it writes.
 */
package elrivik.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.media.opengl.GL3;

import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class ParticleDynamics {
	RenderTarget[] positionsTargets;
	ColorBuffer[] positions;
	
	GL3 gl3;
	/**
	 * Side length of both position textures; the instance count in draw is its square.
	 */
	final int positionSize = 256;
	
	int frame;
	
	VBO updateQuad;
	VBO particle;
	
	VBOLayout updateLayout;
	VBOLayout particleLayout;
	
	Shader updateShader;
	Shader particleShader;
	
	public ParticleDynamics(GL3 gl3) {
		this.gl3 = gl3;
		
		// texture (2) | position (3)
		particleLayout = new VBOLayout()
					.textureCoordinate(2)
					.position(3);
		
		positionsTargets = new RenderTarget[2];
		positions = new ColorBuffer[2];
		for(int i = 0; i < positions.length; ++i) {
			positions[i] = ColorBuffer.create(gl3, positionSize, positionSize, GL3.GL_RGBA32F);
			// Each target renders into its own colour buffer and is unbound right away, so
			// construction leaves no position target bound.
			positionsTargets[i] = RenderTarget.create(gl3, positionSize, positionSize).attach(positions[i]).unbindTarget();
		}
		
		// texture (2) | position (3)
		updateLayout = new VBOLayout()
						.textureCoordinate(2)
						.position(3);

		ByteBuffer buffer = ByteBuffer.allocateDirect(updateLayout.size()*6);
		BufferWriter bw = new BufferWriter(buffer);
		
		// The update quad spans the target in pixels, which matches the ortho projection built in
		// draw.
		double w = positionsTargets[0].colorBuffers.get(0).width;
		double h = positionsTargets[0].colorBuffers.get(0).height;
		
		Vector3 p00 = new Vector3(0,0,0);		
		Vector3 p10 = new Vector3(w,0,0);
		Vector3 p11 = new Vector3(w,h,0);
		Vector3 p01 = new Vector3(0,h,0);

		Vector2 t00 = new Vector2(0.0,0.0);		
		Vector2 t10 = new Vector2(1.0,0.0);
		Vector2 t11 = new Vector2(1.0,1.0);
		Vector2 t01 = new Vector2(0.0,1.0);		
		
		// texture coordinate | position
		bw.write(t00).write(p00).write(t10).write(p10).write(t11).write(p11);
		bw.write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);
		buffer.rewind();
		
		updateQuad = VBO.createStaticVBO(gl3, buffer, updateLayout.size()*6);
		
		updateShader = Shader.createShader(gl3, 
				VertexShader.load(gl3, this.getClass().getResourceAsStream("/shaders/particledynamics/update.vert")),
				FragmentShader.load(gl3, this.getClass().getResourceAsStream("/shaders/particledynamics/update.frag")));
			
		ByteBuffer particleBuffer = ByteBuffer.allocateDirect(particleLayout.size()*6);
		BufferWriter particleWriter = new BufferWriter(particleBuffer);
		
		// Half-size of each particle quad, so a particle is 0.02 across in modelView units.
		double particleW = 0.01;
		double particleH = 0.01;
		
		Vector3 q00 = new Vector3(-particleW, particleH, 0);		
		Vector3 q10 = new Vector3(particleW, particleH, 0);
		Vector3 q11 = new Vector3(particleW, -particleH, 0);
		Vector3 q01 = new Vector3(-particleW, -particleH, 0);

		Vector2 uv00 = new Vector2(0.0, 0.0);		
		Vector2 uv10 = new Vector2(1.0, 0.0);
		Vector2 uv11 = new Vector2(1.0, 1.0);
		Vector2 uv01 = new Vector2(0.0, 1.0);	
		
		particleWriter.write(uv00).write(q00).write(uv10).write(q10).write(uv11).write(q11);
		particleWriter.write(uv00).write(q00).write(uv01).write(q01).write(uv11).write(q11);
		particleBuffer.rewind();
		
		particle = VBO.createStaticVBO(gl3, particleBuffer, particleLayout.size()*6);
		
		particleShader = Shader.createShader(gl3, 
				VertexShader.load(gl3, this.getClass().getResourceAsStream("/shaders/particledynamics/particle.vert")),
				FragmentShader.load(gl3, this.getClass().getResourceAsStream("/shaders/particledynamics/particle.frag")));
	}
	
	public void draw(Matrix44 projection, Matrix44 modelView, double time) {
		// Parity picks the roles: frame 0 reads texture 0 and writes 1, and frame 1 reads 1 and
		// writes 0.
		int src = frame%2;
		int dest = (frame+1)%2;
		
		int w = positionsTargets[0].colorBuffers.get(0).width;
		int h = positionsTargets[0].colorBuffers.get(0).height;
		
		gl3.glActiveTexture(GL3.GL_TEXTURE0);
		
		// On the first frame both textures get random values in [-0.5, 0.5) in all four channels:
		// w*h*4 floats of 4 bytes each, which is 1,048,576 bytes for 256 by 256.
		if(frame == 0) {
			ByteBuffer bb = ByteBuffer.allocateDirect(w*h*4*4);
			bb.order(ByteOrder.nativeOrder());
			
			for(int i = 0; i < w*h*4; ++i) {
				bb.putFloat((float)(Math.random()-0.5));
			}
			bb.rewind();
			
			for(int i = 0; i < positionsTargets.length; ++i) {
				positions[i].write(gl3, bb, GL3.GL_FLOAT);
			}
		}
		
		// Maps pixel coordinates 0..w and 0..h onto the target, so the quad covers every texel
		// once.
		Matrix44 updateProjection = Transforms.ortho(0, w, 0, h, -1, 1);
		positionsTargets[dest].bindTarget();
			positions[src].bindTexture(gl3);
			// Nearest filtering makes each fragment read its own particle's texel rather than a
			// blend of neighbours.
			gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_NEAREST);
			gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_NEAREST);
			updateShader.begin();
				updateShader.setUniform("projectionMatrix", updateProjection.transpose());
				updateShader.setUniform1f("time",  (float)time);
				updateQuad.bind();
					VBODrawer.draw(gl3, updateShader, updateQuad, updateLayout, GL3.GL_TRIANGLES, 6);
					updateQuad.unbind();
			updateShader.end();
		positionsTargets[dest].unbindTarget();
		gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		
		// Depth testing is off and blending is additive, so overlapping particles add brightness
		// instead of hiding each other; afterwards depth testing is turned back on and blending
		// off.
		gl3.glDisable(GL3.GL_DEPTH_TEST);
		gl3.glEnable(GL3.GL_BLEND);
		gl3.glBlendFunc(GL3.GL_ONE, GL3.GL_ONE);
		positions[dest].bindTexture(gl3);
		particleShader.begin();
			particleShader.setUniform("modelViewMatrix", modelView.transpose());
			particleShader.setUniform("projectionMatrix", projection.transpose());
			particle.bind();
				// One instance per texel of the destination texture, 65536 for 256 by 256.
				VBODrawer.drawInstances(gl3, particleShader, particle, particleLayout, GL3.GL_TRIANGLES, 6, w*h);
				particle.unbind();
		particleShader.end();
		gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
		gl3.glEnable(GL3.GL_DEPTH_TEST);
		gl3.glDisable(GL3.GL_BLEND);
		
		frame++;
	}
}
