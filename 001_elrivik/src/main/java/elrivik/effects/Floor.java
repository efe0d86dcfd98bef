/*
 * Builds one static floor square, 8 by 8 units lying flat at height -0.5 with an upward normal,
 * and draws it with its own shader. The constructor writes six interleaved vertices into a direct
 * buffer, uploads them to a static VBO and binds that VBO, layout and shader together in a VAO.
 * Draw then only sets the three matrix uniforms and issues one six-vertex triangle draw.
 */
package elrivik.effects;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class Floor {
	VBO quad;	
	VAO quadVAO;
	VBOLayout layout;
	GL3 gl3;
	Shader shader;
	
	public Floor(GL3 gl3) {
		this.gl3 = gl3;
		
		// texture (2) | normal (3) | position (3)
		layout = new VBOLayout()
					.textureCoordinate(2)
					.normal(3)
					.position(3);
		
		// Room for exactly six vertices of the interleaved layout, which is the two triangles
		// written below.
		ByteBuffer buffer = ByteBuffer.allocateDirect(layout.size()*6);
		BufferWriter bw = new BufferWriter(buffer);
		
		// Half-extents: the square spans -w..w in x and -d..d in z, 8 units each way, at y = h.
		double w = 4.0;
		double d = 4.0;
		double h = -0.5;
		
		Vector3 n = new Vector3(0.0, 1.0, 0.0);
		Vector3 p00 = new Vector3(-w, h, d);		
		Vector3 p10 = new Vector3( w, h, d);
		Vector3 p11 = new Vector3( w, h, -d);
		Vector3 p01 = new Vector3(-w, h, -d);

		Vector2 t00 = new Vector2(0.0, 0.0);		
		Vector2 t10 = new Vector2(1.0, 0.0);
		Vector2 t11 = new Vector2(1.0, 1.0);
		Vector2 t01 = new Vector2(0.0, 1.0);		
	
		// texture coordinate | normal | position
		bw.write(t00).write(n).write(p00)
		  .write(t10).write(n).write(p10)
		  .write(t11).write(n).write(p11);
	    
		// The second triangle reuses p11 and p00, so the pair shares the p00 to p11 diagonal and
		// covers the whole square, with texture coordinates running 0..1 across it.
		bw.write(t11).write(n).write(p11)
		  .write(t01).write(n).write(p01)
		  .write(t00).write(n).write(p00);
	  	
	  	
	    buffer.rewind();
	  	quad = VBO.createStaticVBO(gl3, buffer, layout.size()*6);
		
		shader = Shader.createShader(gl3, 
				VertexShader.load(gl3, this.getClass().getResourceAsStream("/shaders/floor/floor.vert")),
				FragmentShader.load(gl3, this.getClass().getResourceAsStream("/shaders/floor/floor.frag")));
			
		quadVAO = VAO.createVAO(gl3, quad, layout,shader);
	}

	public void draw(Matrix44 projection, Matrix44 modelView, double time) {
		// Face culling is switched off and not switched back on, so the square shows from below
		// too and later draws in the frame inherit the disabled state.
		gl3.glDisable(GL3.GL_CULL_FACE);
		shader.begin();
			shader.setUniform("modelViewProjectionMatrix", Linear.multiply(projection, modelView).transpose());
			shader.setUniform("modelViewMatrix", modelView.transpose());
			shader.setUniform("normalMatrix", Transforms.normal(modelView).transpose());
			
			quad.bind();
				// 6 must match the vertices written in the constructor.
				VBODrawer.draw(gl3, quadVAO, GL3.GL_TRIANGLES, 6);
			quad.unbind();
		shader.end();
	}
}
