/*
 * Builds one small box mesh at construction, uploads it once as a static vertex buffer, and draws
 * it as a million instances on each draw call. The constructor writes 36 vertices (six faces of
 * two triangles) in the interleaved order uv, normal, position that the layout declares, then
 * loads the shader pair. draw needs the buffer and shader the constructor made, and gl3 must be
 * current; it sets the uniforms, binds the buffer around one instanced call, then unbinds. Every
 * instance reads the same 36 vertices, so any spread between instances has to come from the
 * shader, which gets only the matrices and time.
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
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class BarSwarm {
	GL3 gl3;
	VBO bar;
	VBOLayout layout;
	Shader shader;
	
	public BarSwarm(GL3 gl3) {
		this.gl3 = gl3;
		layout = new VBOLayout().
				textureCoordinate(2).
				normal(3).
				position(3);
		// Six faces times six vertices; layout.size() is the size of one interleaved vertex, so
		// the buffer holds exactly the 36 vertices written below.
		ByteBuffer buffer = ByteBuffer.allocateDirect(layout.size() * 6 * 6);
		BufferWriter bw = new BufferWriter(buffer);
		Vector3 nl = new Vector3(-1,0,0);
		Vector3 nr = new Vector3(1,0,0);
		Vector3 nu = new Vector3(0,1,0);
		Vector3 nd = new Vector3(0,-1,0);
		Vector3 nf = new Vector3(0,0,-1);
		Vector3 nb = new Vector3(0,0,1);
		Vector2 uv = new Vector2();
		// Half extents: the bar spans 0.1 along x and 0.005 along y and z, centred on the origin.
		double w = 0.05;
		double h = 0.0025;
		double d = 0.0025;
		Vector3 p000 = new Vector3(-w, h, -d);
		Vector3 p001 = new Vector3(-w, h, d);
		Vector3 p010 = new Vector3(-w,-h,-d);
		Vector3 p011 = new Vector3(-w,-h, d);
		Vector3 p100 = new Vector3( w, h,-d);
		Vector3 p101 = new Vector3( w, h, d);
		Vector3 p110 = new Vector3( w,-h,-d);
		Vector3 p111 = new Vector3( w,-h, d);
		
		// Left
		bw.write(uv).write(nl).write(p000).
		   write(uv).write(nl).write(p010).
		   write(uv).write(nl).write(p011);
		
		// Each face is two triangles sharing a diagonal, here p000 to p011; every vertex repeats
		// the face normal, so each face is lit flat.
		bw.write(uv).write(nl).write(p000).
		   write(uv).write(nl).write(p001).
		   write(uv).write(nl).write(p011);
		
		// Right
		bw.write(uv).write(nr).write(p100).
		   write(uv).write(nr).write(p110).
		   write(uv).write(nr).write(p111);

		bw.write(uv).write(nr).write(p100).
		   write(uv).write(nr).write(p101).
		   write(uv).write(nr).write(p111);
		
		// Back
		bw.write(uv).write(nb).write(p111).
		   write(uv).write(nb).write(p101).
		   write(uv).write(nb).write(p001);

		bw.write(uv).write(nb).write(p111).
		   write(uv).write(nb).write(p011).
		   write(uv).write(nb).write(p001);
		
		// Front
		bw.write(uv).write(nf).write(p110).
		   write(uv).write(nf).write(p100).
		   write(uv).write(nf).write(p000);

		bw.write(uv).write(nf).write(p110).
		   write(uv).write(nf).write(p010).
		   write(uv).write(nf).write(p000);
		
		// Up
		bw.write(uv).write(nu).write(p000).
		   write(uv).write(nu).write(p100).
		   write(uv).write(nu).write(p101);

		bw.write(uv).write(nu).write(p000).
		   write(uv).write(nu).write(p001).
		   write(uv).write(nu).write(p101);
		
		// Down
		bw.write(uv).write(nd).write(p010).
		   write(uv).write(nd).write(p110).
		   write(uv).write(nd).write(p111);

		bw.write(uv).write(nd).write(p010).
		   write(uv).write(nd).write(p011).
		   write(uv).write(nd).write(p111);

		// The writes moved the buffer position forward; rewinding to zero makes the upload start
		// at the first vertex.
		buffer.rewind();
		bar = VBO.createStaticVBO(gl3, buffer, layout.size() * 6 * 6);
		
		shader = Shader.createShader(gl3, 
				VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/barswarm/barswarm.vert")), 
				FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/barswarm/barswarm.frag")));
		
	}
	
	public void draw(Matrix44 projection, Matrix44 modelView, double time) {
		shader.begin();
		// The combined matrix is projection times modelView, and each matrix is transposed before
		// upload.
		shader.setUniform("modelViewProjectionMatrix", Linear.multiply(projection, modelView).transpose());
		shader.setUniform("modelViewMatrix", modelView.transpose());
		shader.setUniform("normalMatrix", Transforms.normal(modelView).transpose());
		shader.setUniform1f("time", (float)time);
		bar.bind();
		// 36 vertices per instance, 1,000,000 instances in one call.
		VBODrawer.drawInstances(gl3, shader, bar, layout, GL3.GL_TRIANGLES, 6 * 6, 1000000);
		bar.unbind();
		shader.end();
	}
}
