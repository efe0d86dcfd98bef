/*
 * Draws a tessellation's primitives with a single GL3 shader that is loaded from classpath
 * resources the first time a draw method calls initShader. For each primitive, both draw methods
 * combine the projection, the model-view and the polygon's own matrix, then upload the result.
 * They pick the fill or stroke color according to the primitive's colorSource, build its VBO on
 * first use and issue the draw. The smooth variant also turns on line smoothing and alpha
 * blending, and it lets the caller supply fill and stroke colors that replace the polygon's own.
 */
package net.caltebex.rndr.draw;

import java.nio.FloatBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.gl.GLError;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.VBODrawer;

public class TessellationRendererGL3 {

	/**
	 * Starts as null, and in this class it is assigned only when it is null, so the program is
	 * built once with the first GL3 passed in and reused after that.
	 */
	static Shader shader;

	public static void initShader(GL3 gl3) {
		if (shader == null) {

			shader = Shader.createShader(
					gl3,
					VertexShader.load(
							gl3,
							TessellationRendererGL3.class
									.getResourceAsStream("/shaders/gl3/tessellation.vert")),
					FragmentShader
							.load(gl3,
									TessellationRendererGL3.class
											.getResourceAsStream("/shaders/gl3/tessellation.frag")));

		}

	}

	public static void drawTessellation(GL3 gl3, Matrix44 projection,
			Matrix44 modelView, Tessellation ts) {
		initShader(gl3);
		shader.begin();
		for (Tessellation.PrimitiveData pd : ts.data) {

			// The polygon matrix sits rightmost and projection leftmost, so vertices get the
			// polygon transform first, then model-view, then projection.
			Matrix44 transform = modelView.multiply(pd.polygon.transform.matrix);
			Matrix44 worldViewProjection = projection.multiply(transform);

			shader.setUniform("modelViewProjectionMatrix",
					worldViewProjection.transpose());

			// Any other colorSource sets no color, so the uniform keeps the value the previous
			// primitive left in the program.
			if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Fill) {
				shader.setUniform("color", pd.polygon.fill);
			} else if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Stroke) {
				shader.setUniform("color", pd.polygon.stroke);
			}
			// Built with the active shader on the first draw and stored on the PrimitiveData, so
			// later frames reuse the same buffer.
			if (pd.vbo == null) {
				pd.createVBO(gl3, shader);
			}
			pd.vbo.bind();
			VBODrawer.draw(gl3, shader, pd.vbo, Tessellation.PrimitiveData.layout,
					pd.command, pd.vertices.size());
		}
		shader.end();
		// Errors are checked once, after the whole batch has been drawn, not after each primitive.
		GLError.check(gl3);
	}

	public static void applyTransform(GL3 gl3, Tessellation.PrimitiveData pd) {
		FloatBuffer fb = FloatBuffer.allocate(16);

		pd.polygon.transform.matrix.toFloatBuffer(fb);
		fb.rewind();
	}

	public static void drawTessellationSmooth(GL3 gl3, Matrix44 projection,
			Matrix44 modelView, Tessellation ts) {
		// Null overrides make every primitive use its polygon's own fill and stroke.
		drawTessellationSmooth(gl3, projection, modelView, ts, null, null);
	}

	public static void drawTessellationSmooth(GL3 gl3, Matrix44 projection,
			Matrix44 modelView, Tessellation ts, Color fill, Color stroke) {
		initShader(gl3);
		
		gl3.glEnable(GL3.GL_LINE_SMOOTH);
		gl3.glEnable(GL3.GL_BLEND);
		// Output is src*alpha + dst*(1-alpha); for example, alpha 0.25 keeps 75% of the existing
		// pixel. Smoothing and blending remain enabled after the method returns.
		gl3.glBlendFunc(GL3.GL_SRC_ALPHA, GL3.GL_ONE_MINUS_SRC_ALPHA);
		
		shader.begin();
		for (Tessellation.PrimitiveData pd : ts.data) {

			Matrix44 transform = modelView.multiply(pd.polygon.transform.matrix);
			Matrix44 worldViewProjection = projection.multiply(transform);

			shader.setUniform("modelViewProjectionMatrix",
					worldViewProjection.transpose());

			if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Fill) {
				// A non-null override applies to every primitive of that kind, while null falls
				// back to the polygon's color.
				if (fill != null) {
					shader.setUniform("color", fill);
				} else {
					shader.setUniform("color", pd.polygon.fill);					
				}
			} else if (pd.colorSource == Tessellation.PrimitiveData.ColorSource.Stroke) {
				if (stroke != null) {
					shader.setUniform("color", stroke);
				} else {
					shader.setUniform("color", pd.polygon.stroke);					
				}
			}
			if (pd.vbo == null) {
				pd.createVBO(gl3, shader);
			}
			pd.vbo.bind();
			// Draws through the primitive's vao, unlike the layout-based overload used in
			// drawTessellation.
			VBODrawer.draw(gl3, pd.vao, pd.command,
					pd.vertices.size());

		}
		shader.end();
	}
}
