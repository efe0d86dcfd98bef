/*
 * Runs a cycling set of path animations. The constructor reads an array of parameter sets from a
 * YAML file, loads the SVG named by the first set, and for each path rule builds animated glyphs
 * along every contour of the matching shapes. next() steps to the following set and rebuilds
 * everything, wrapping at the end of the array. contours and glyphs are parallel lists, with entry
 * i of one belonging to entry i of the other. draw hands each pair to the drawer, then writes a
 * rotated label with the current set index.
 */
package elrivik.effects;

import framer.Animatable;
import framer.Easing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.font.image.FontImageMap;
import net.caltebex.rndr.font.image.FontImageMapManager;
import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.svg.SVGDocument;
import net.caltebex.rndr.svg.SVGLoader;
import net.caltebex.rndr.text.Writer;

import org.yaml.snakeyaml.Yaml;

public class BezierSegments { 
	private Composition composition;
	FontImageMap font;
	BezierSegmentsParameters[] parameters;	
	/**
	 * One moving mark on a contour: t is its position in segment units, wrapped when read, while
	 * offset, length and weight go to the shader with it.
	 */
	static class Glyph extends Animatable {
		double t;
		public double offset;
		public double length;
		public double weight;
	}
	List<Contour> contours = new ArrayList<>();
	List<List<Glyph>> glyphs = new ArrayList<>();
	double[] randoms;
	int index = 0;
	
	BezierSegmentsDrawer drawer;
	GL3 gl3;
	
	public BezierSegments(GL3 gl3, int width, int height) {
		this.gl3 = gl3;
		font = FontImageMapManager.fontMap("data/fonts/SourceCodePro-Medium.ttf", 18);
		
		Yaml yaml = new Yaml();
		try (FileInputStream in = new FileInputStream(new File("data/parameters/beziersegments.yaml"))) {
			parameters = yaml.loadAs(in, BezierSegmentsParameters[].class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		drawer = new BezierSegmentsDrawer(gl3, width, height);

		try {
			// parameters must hold at least one set, because index 0 is read directly.
			SVGDocument doc = SVGLoader.loadSVG(parameters[0].svg);
			composition = doc.composition();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} 

		randoms = new double[height];
		for (int i=0; i<randoms.length; i++) randoms[i] = Math.random();

		for(BezierSegmentsParameters.PathParameters pp : parameters[0].pathParameters) {
			initGlyphs(pp);
		}
	

	}

	static double uniform(double low, double high) {
		// Returns a value in [low, high); with a random draw of 0.25, uniform(2, 6) is 3.
		return Math.random() * (high-low) + low;
	}

	public void next() {
		contours.clear();
		glyphs.clear();
		// Wraps around: with three sets, index 2 becomes 0.
		index = (index + 1) % parameters.length;
		try {
			SVGDocument doc = SVGLoader.loadSVG(parameters[index].svg);
			composition = doc.composition();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} 
		for(BezierSegmentsParameters.PathParameters pp : parameters[index].pathParameters) {
			initGlyphs(pp);
		}
		
	}

	public void initGlyphs(BezierSegmentsParameters.PathParameters pathParameters) {
		// One timestamp for every glyph built here, so their animations start together.
		long ct = System.currentTimeMillis();
		for(Shape shape : composition.shapes(pathParameters.pathRegex)) {
			for(Contour contour : shape) {
				List<Glyph> glyphs = new ArrayList<>();
				double offset = pathParameters.offsetLow;
				// offset grows by weight plus gap before each band is built, so with offsetLow 0,
				// offsetHigh 10 and steps of 3, bands sit at 3, 6, 9 and 12; the loop ends only if
				// each step is positive.
				while(offset < pathParameters.offsetHigh) {
					double weight = uniform(pathParameters.weightLow, pathParameters.weightHigh);
					offset+=weight + uniform(pathParameters.gapLow, pathParameters.gapHigh);
					int duration = (int)uniform(pathParameters.durationLow, pathParameters.durationHigh);
					// Truncation makes columnsHigh effectively exclusive: a draw between 3 and 5
					// gives 3 or 4 columns, and 0 columns adds no glyphs to the band.
					int columns = (int)uniform(pathParameters.columnsLow, pathParameters.columnsHigh);
					double spacing = 1.0/columns;
					double jump = uniform(pathParameters.jumpLow, pathParameters.jumpHigh);
					double length = uniform(pathParameters.lengthLow, pathParameters.lengthHigh);
					int direction = (int)(Math.random()*2);
					int delay = (int)uniform(pathParameters.delayLow, pathParameters.delayHigh);
					int predelay = (int)uniform(pathParameters.predelayLow, pathParameters.predelayHigh);
					double prejump = uniform(pathParameters.prejumpLow, pathParameters.prejumpHigh);
					// Maps the coin flip 0 or 1 to a jump direction of -1 or +1.
					direction = direction == 0 ? -1 : 1;
					for(int i=0; i<columns; i++) {
						Glyph glyph = new Glyph();
						glyph.updateAnimation(ct);
						// Columns are spread evenly around the contour: 4 columns on 8 segments
						// with prejump 1 start at t = 1, 3, 5, 7.
						glyph.t = mod(i*spacing*contour.segments.size()+prejump, contour.segments.size());
						glyph.offset=offset;
						glyph.length=0;
						int growDelay = (int)uniform(pathParameters.growDelayLow, pathParameters.growDelayHigh);
						glyph.delay(growDelay); 
						glyph.animate("length", length, (long)uniform(pathParameters.growLow, pathParameters.growHigh));
						// The two delay calls cancel out in sum, with the length animation queued
						// between them.
						glyph.delay(-growDelay);
						glyph.weight=weight;
						// Staggers the columns: with predelay 40, column 3 gets an extra 120.
						glyph.delay(i*predelay);
						Easing easing = Easing.valueOf(pathParameters.jumpEasing);
						// Queues 100 jumps, each waiting delay and then adding jump times
						// direction to t over duration; t may leave the segment range and is
						// wrapped where it is read.
						for(int c=0; c<100; c++)
							glyph.delay(delay).add("t", jump*direction, duration, easing).complete();
						glyphs.add(glyph);
					}
				}
				// Added even when the glyph list is empty, which keeps both lists aligned.
				contours.add(contour);
				this.glyphs.add(glyphs);
			}
		}
	}
	
	private double mod(double v, double size) {
		// Java's % keeps the sign of v, so adding size first maps negative values into range:
		// mod(-1, 8) is 7.
		return ((v%size) + size)%size;
	}

	public void draw(Matrix44 projection, double time) {
		
		for(int i=0; i<contours.size(); i++) {
			Contour contour = contours.get(i);
			List<Glyph> glyphs = this.glyphs.get(i);
			drawer.draw(projection, time, contour, glyphs);
			
		}

		Writer writer = new Writer(gl3);
		writer.projection(projection);
		// Rotates the label by -90 degrees about (640, 360): move that point to the origin,
		// rotate, then move it back.
		writer.modelView(Linear.multiply(
				Transforms.translate(new Vector3(640,360,0)),
				Transforms.rotateZ(-Math.PI/2),
				Transforms.translate(new Vector3(-640,-360,0))
				));
		writer.font(font);
		writer.fill(Color.BLACK);
		writer.cursor(640,-260);
		writer.text("CMP/" + index);

	}


}
