/*
 * Draws glyphs along a contour by instancing one strip mesh, one instance per glyph. The
 * constructor builds a strip of 24 slices spanning -0.5 to 0.5 in x and y, with uv running from 0
 * to 1 across, and sets up four stream buffer textures. Each draw turns the contour's segments
 * into quadratic Bezier control points and writes each glyph's wrapped t, offset, length and
 * weight as one texel into positionsBuffer. It then uploads that to the next texture in turn and
 * issues one instanced call, with the control points passed as uniforms.
 */
package elrivik.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL3;

import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.image.BufferTexture;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class BezierSegmentsDrawer {
	private int segments = 24;
	private final ByteBuffer positionsBuffer;
	VBO quad;
	VAO quadVAO;
	// streamed in rotation so a buffer is not rewritten while still in use
	BufferTexture[] positions;
	int index;

	VBOLayout layout;
	Shader shader;
	int width;
	int height;
	GL3 gl3;
	
	public BezierSegmentsDrawer(GL3 gl3, int width, int height) {
		this.gl3 = gl3;
		this.width = width;
		this.height = height;
		shader = Shader.createShader(gl3, 
				VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/glyphscape/beziersegments.vert")),
				FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/glyphscape/beziersegments.frag")));

		layout = new VBOLayout()
				.color(4)
				.textureCoordinate(2)
				.position(2);

		// Two triangles per slice, 144 vertices in all, each layout.size() long.
		ByteBuffer bb = ByteBuffer.allocateDirect(3*2*segments*layout.size());
		BufferWriter bw = new BufferWriter(bb);
		
		for(int s=0; s<segments; s++) {
			double is = 1.0/segments;
			// Slice s covers x from s/24 to (s+1)/24, shifted by -0.5; slice 0 spans -0.5 to about
			// -0.458.
			double lis = s*is;
			double ris = (s+1)*is;
			Vector2 uv00 = new Vector2(lis,1);
			Vector2 uv01 = new Vector2(lis,0);
			Vector2 uv11 = new Vector2(ris,0);
			Vector2 uv10 = new Vector2(ris,1);
			Vector2 p00 = new Vector2(lis-0.5,-0.5);
			Vector2 p01 = new Vector2(lis-0.5,0.5);
			Vector2 p11 = new Vector2(ris-0.5,0.5);
			Vector2 p10 = new Vector2(ris-0.5,-0.5);
			// Every vertex carries the same color value.
			Vector4 f = new Vector4();

			bw.write(f).write(uv00).write(p00)
			  .write(f).write(uv01).write(p01)
			  .write(f).write(uv11).write(p11);

			bw.write(f).write(uv11).write(p11)
			  .write(f).write(uv10).write(p10)
			  .write(f).write(uv00).write(p00);	
		}

		
		// As RGBA32F each texel takes 16 bytes, so 80000 bytes hold 5000 texels; all four textures
		// are created from this one buffer.
		positionsBuffer = ByteBuffer.allocateDirect(80000).order(ByteOrder.nativeOrder());
		positions = new BufferTexture[4];
		for(int i=0; i<4; i++)
			positions[i] = BufferTexture.createStream(gl3, positionsBuffer, 80000, GL3.GL_RGBA32F);
		
		bb.rewind();
		
		quad = VBO.createStaticVBO(gl3, bb, bb.remaining());
		quadVAO = VAO.createVAO(gl3, quad, layout, shader);
		
	}
	
	public void draw(Matrix44 projection, double time, Contour contour, List<BezierSegments.Glyph> glyphs) {

		// The depth test stays disabled and blending stays enabled after this method returns.
		gl3.glDisable(GL3.GL_DEPTH_TEST);
		
		int paths = 0;
		List<Vector2> controlPoints = new ArrayList<>();
		for(Segment segment : contour) {
			for(Vector2 cp : segment.quadraticBezier())
				controlPoints.add(cp);
			// paths counts segments, not control points.
			paths++;
		}
		
		gl3.glEnable(GL3.GL_BLEND);
		gl3.glBlendFunc(GL3.GL_SRC_ALPHA, GL3.GL_ONE_MINUS_SRC_ALPHA);

		BufferWriter bw = new BufferWriter(positionsBuffer);
		// Rewind so each frame overwrites from byte zero; the second rewind lets the upload read
		// what was just written.
		positionsBuffer.rewind();
		
		long ct = System.currentTimeMillis();
		for(BezierSegments.Glyph glyph : glyphs) {
			// All glyphs are advanced to the same instant before their values are read.
			glyph.updateAnimation(ct);
			bw.write(mod(glyph.t,contour.segments.size()), glyph.offset, glyph.length, glyph.weight);
		}
		positionsBuffer.rewind();
		positions[index].write(gl3, positionsBuffer);
		
		shader.begin();
		positions[index].bindTexture();
		shader.setUniform("modelViewProjectionMatrix", projection.transpose());
		shader.setUniform("controlPoints", controlPoints.toArray(new Vector2[controlPoints.size()]));
		shader.setUniform1i("paths", paths);
		// The positions sampler reads texture unit 0.
		shader.setUniform1i("positions", 0);
		shader.setUniform("pathClosed", contour.closed);
		// 6 times 24 is 144 vertices per strip, drawn once per glyph.
		VBODrawer.drawInstances(gl3, quadVAO, GL3.GL_TRIANGLES, 6*segments, glyphs.size());
		positions[index].unbindTexture();
		shader.end();
		
		// The next call writes to the next of the four textures, wrapping after index 3.
		index = (index + 1) % positions.length;

	}
	
	private double mod(double t, double size) {
		return ((t%size) + size)%size;
	}
	
}
