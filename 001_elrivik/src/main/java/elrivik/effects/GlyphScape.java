/*
 * Animates rows of small rectangles that slide sideways across a width by height area, and draws
 * them with instanced rendering, twice, rotated by plus and minus 45 degrees about the area's
 * centre. initGlyphs lays out the rows and queues each glyph's sliding steps. Draw advances every
 * animation, packs each glyph's wrapped x, y, width and height into one RGBA32F texel of a
 * streamed buffer texture, binds that texture, and draws one shared quad per glyph. Because
 * randoms is filled only once, calling initGlyphs again keeps each row's column count.
 */
package elrivik.effects;

import framer.Animatable;
import framer.Easing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.image.BufferTexture;
import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transform;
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

public class GlyphScape {
	static class Glyph extends Animatable{
		double x;
		double y;
		double width;
		double height;
		
	}
	
	List<Glyph> glyphs = new ArrayList<>();
	
	private final ByteBuffer positionsBuffer;
	
	VBO quad;	
	VAO quadVAO;
	BufferTexture positions;
	
	VBOLayout layout;
	
	Shader shader;
	
	int width;
	int height;
	
	double[] randoms;
	
	GL3 gl3;
	
	public GlyphScape(GL3 gl3, int width, int height) {
		this.gl3 = gl3;
		this.width = width;
		this.height = height;
		
		shader = Shader.createShader(gl3,
				VertexShader.load(gl3, this.getClass().getResourceAsStream("/shaders/glyphscape/glyphscape.vert")),
				FragmentShader.load(gl3, this.getClass().getResourceAsStream("/shaders/glyphscape/glyphscape.frag")));
		
		// Indexed by row number; each row advances y by at least 6, so the row count stays within
		// this length for any positive height.
		randoms = new double[height];
		for(int i = 0; i < randoms.length; ++i) {
			randoms[i] = Math.random();
		}
		
		// color (4) | texture coordinate (2) | position (2)
		layout = new VBOLayout()
				.color(4)
				.textureCoordinate(2)
				.position(2);
		
		ByteBuffer bb = ByteBuffer.allocateDirect(6*layout.size());
		BufferWriter bw = new BufferWriter(bb);
		
		// The v coordinate is flipped against position: the corner at y = -0.5 samples v = 1.
		Vector2 uv00 = new Vector2(0.0, 1.0); 
		Vector2 uv01 = new Vector2(0.0, 0.0);
		Vector2 uv11 = new Vector2(1.0, 0.0);
		Vector2 uv10 = new Vector2(1.0, 1.0);
		
		Vector2 p00 = new Vector2(-0.5, -0.5);
		Vector2 p01 = new Vector2(-0.5, 0.5);
		Vector2 p11 = new Vector2( 0.5, 0.5);
		Vector2 p10 = new Vector2( 0.5, -0.5);
		
		Vector4 f = new Vector4();
	    bw.write(f).write(uv00).write(p00)
		  .write(f).write(uv01).write(p01)
		  .write(f).write(uv11).write(p11);
	    
	    bw.write(f).write(uv11).write(p11)
		  .write(f).write(uv10).write(p10)
		  .write(f).write(uv00).write(p00);
	    
	    // Holds width*height texels of four 4-byte floats, so the number of glyphs must stay
	    // within width*height.
	    positionsBuffer = ByteBuffer.allocateDirect(width*height*4*4).order(ByteOrder.nativeOrder());
	    positions = BufferTexture.createStream(gl3, positionsBuffer,width*height*4*4, GL3.GL_RGBA32F);
	   
		bb.rewind();
		quad = VBO.createStaticVBO(gl3, bb, bb.remaining());
		quadVAO = VAO.createVAO(gl3, quad, layout, shader);
		quad.unbind();
		
		initGlyphs();
	}
	
	public void initGlyphs() {
		glyphs.clear();
		double y = 0;
		
		int j = 0;
		// The condition reads the field height, because the locals height and width declared
		// inside the body shadow the fields only there; spacing uses this.width for the same
		// reason.
		while(y < height) {
			y+= Math.random()*20+6;
			// An even count from 0 to 38. Example: randoms[j] = 0.3 gives 12 columns, spacing
			// width/11, and glyphs at i = 1..10, so the two end positions stay empty.
			int columns = 2*(int)(randoms[j]*20);
			
			// Yields only -1 or 0: rows with 0 slide right by one spacing per step, and rows with
			// -1 slide left.
			int direction = (int)(Math.random()*2);
			direction = direction - 1;
			
			double height = 5.0;
			double width = 10+ Math.random()*22.0;
			
			double spacing = (1.0*this.width)/(columns-1);
			
			int duration = (int)(700+Math.random()*300);
			int delay = (int)(30+Math.random()*30);
			
			for(int i = 1; i < columns-1; ++i) {
				double x = i*spacing;
				Glyph glyph = new Glyph();
				glyph.updateAnimation();
				glyph.x = x;
				glyph.y = y;
				glyph.width = width;
				glyph.height = height;
				
				// Staggers the start along the row by i*delay.
				glyph.delay(i*delay);
				
				// Queues 300 steps, each a pause of 100 followed by a move of one spacing over
				// duration with cubic easing.
				if(direction == 0)
					for(int n = 0; n < 300; ++n)
						glyph.delay(100).add("x", spacing, duration, Easing.CubicInOut).complete();
				
				if(direction == -1)
					for(int n = 0; n < 300; ++n)
						glyph.delay(100).add("x", -spacing, duration, Easing.CubicInOut).complete();
				
				glyphs.add(glyph);
			}
			j++;
		}		
	}
	
	public void draw(Matrix44 projection) {
		BufferWriter bw = new BufferWriter(positionsBuffer);
		positionsBuffer.rewind();	
		Transform t = new Transform().translate(width/2, height/2).rotateZ(Math.PI/4).translate(-width/2, -height/2);
		Transform t2 = new Transform().translate(width/2, height/2).rotateZ(-Math.PI/4).translate(-width/2, -height/2);
		for(Glyph glyph : glyphs) {
			glyph.updateAnimation();
			// Wrapping x into [0, width) makes a glyph that slides off one side reappear on the
			// other.
			bw.write(new Vector4(mod(glyph.x, width), glyph.y, glyph.width, glyph.height));
		}
		positionsBuffer.rewind();
		positions.write(gl3, positionsBuffer);	
		
		shader.begin();			
			positions.bindTexture();
			shader.setUniform("modelViewProjectionMatrix", Linear.multiply(projection,t.matrix).transpose());
			shader.setUniform("fill", Color.BLACK);
		
			VBODrawer.drawInstances(gl3, quadVAO, GL3.GL_TRIANGLES, 6, glyphs.size());		
		
			shader.setUniform("modelViewProjectionMatrix", Linear.multiply(projection,t2.matrix).transpose());
			VBODrawer.drawInstances(gl3, quadVAO, GL3.GL_TRIANGLES, 6, glyphs.size());
			positions.unbindTexture();
		shader.end();
	}

	private double mod(double x, int width) {
		// Java's % keeps the dividend's sign, so adding width and taking % again brings negatives
		// into range: x = -3 with width 10 gives (-3 + 10) % 10 = 7.
		return (x%width +width)%width;
	}
}
