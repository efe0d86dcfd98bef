/*
 * Loads a logo from an SVG file, tessellates its figure once, and animates the polygons matched by
 * the pattern stripe-. so that they fly in and then out. Each draw advances every stripe's
 * animation, sets its polygon's transform to the current translation, and then renders the whole
 * tessellation.
 */
package elrivik.effects;

import framer.Animatable;
import framer.Easing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL3;

import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Figure;
import net.caltebex.rndr.draw.Polygon;
import net.caltebex.rndr.draw.Tessellation;
import net.caltebex.rndr.draw.TessellationRendererGL3;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transform;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.svg.SVGDocument;
import net.caltebex.rndr.svg.SVGLoader;

public class Logo {
	Composition composition;
	Figure figure;
	Tessellation tessellation;
	
	List<Polygon> stripes;
	
	public static class AnimatablePolygon extends Animatable {
		Polygon polygon;
		
		double x;
		double y;
		double scale;
	}
	
	List<AnimatablePolygon> animatableStripes = new ArrayList<>();

	GL3 gl3;
	
	public Logo(GL3 gl3) {
		this.gl3 = gl3;
	
		try {
			SVGDocument doc = SVGLoader.loadSVG("data/paths/logo.svg");
			
			composition = doc.composition();
			figure = composition.figure();
			
			stripes = figure.polygons("stripe-.");
			
			int i = 0;
			for(Polygon stripe : stripes) {
				AnimatablePolygon ap = new AnimatablePolygon();
				ap.polygon = stripe;
				ap.x = 1000.0;
				ap.y = 1000.0;
				ap.scale = 1.0;
				
				ap.updateAnimation();
				
				// Each stripe starts at (1000, 1000). After a delay of 1000 + i*500 it moves to
				// the origin over 3000 with cubic easing, waits 3000, then moves to (-2000, -2000)
				// over 4000. The third stripe (i = 2) starts after 2000.
				ap.delay(1000 + i*500)
					.animate("x", 0.0, 3000, Easing.CubicInOut)
					.animate("y", 0.0, 3000, Easing.CubicInOut)
				.complete()
				.delay(3000)
					.animate("x", -2000.0, 4000, Easing.CubicInOut)
					.animate("y", -2000.0, 4000, Easing.CubicInOut);
				
				++i;
				
				animatableStripes.add(ap);
			}
			
			tessellation = Tessellation.tessellate(figure);
			
		} catch (IOException e) {
			// Turns the checked load failure into an unchecked one, so construction fails.
			throw new RuntimeException("failed to load logo");
		}
	}
	
	public void draw(Matrix44 projection, Matrix44 view) {		
		for(AnimatablePolygon as : animatableStripes) {
			as.updateAnimation();
			as.polygon.transform = new Transform(Transforms.translate(new Vector3(as.x,as.y,0)));
		}
		
		TessellationRendererGL3.drawTessellation(gl3, projection, view, tessellation);
	}

}
