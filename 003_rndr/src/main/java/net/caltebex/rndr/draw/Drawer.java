/*
 * Wraps a fixed-function OpenGL 2 context with chainable drawing calls. A current Style holds the
 * fill and stroke colors: fill, stroke and noFill set it, and the shape methods read it. A null
 * fill makes the filled shapes return without drawing. The projection helpers always leave the
 * matrix mode on modelview, so push, pop, translate, scale and rotate then act on modelview.
 * Image, texture and FBO drawing share one pattern: bind, push modelview, translate to the target
 * corner, emit one white textured quad, then unbind and pop.
 */
package net.caltebex.rndr.draw;

import static java.lang.Math.PI;
import static java.lang.Math.sqrt;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.util.List;
import java.util.Stack;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.FBO;
import net.caltebex.rndr.font.image.FontImageMap;
import net.caltebex.rndr.font.image.FontImageMapRenderer;
import net.caltebex.rndr.gl.GLError;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;

public class Drawer {
	/**
	 * Set only by quickPerspective(xOff, yOff), as width / height, and used there for the frustum
	 * width.
	 */
	private double aspect;

	/**
	 * Clearing fill makes rectangle, triangle, circle, smoothCircle, the 3D line, tessellation and
	 * text calls return at once. polygon still draws its outline. A later fill call restores
	 * drawing.
	 */
	public void noFill() {
		style.fill = null;
	}
	
	/**
	 * Pair of colors read by the shape methods. Each method that checks for null skips the part
	 * whose color is null.
	 */
	public static class Style {
		public Color fill = Color.WHITE;
		public Color stroke = Color.WHITE;
		public Style() {
			
		}
		/**
		 * Builds new Color objects from the other style's colors, so replacing a color object in
		 * one style leaves the other style's object in place.
		 */
		public Style(Style other) {
			this.fill = new Color(other.fill);
			this.stroke = new Color(other.stroke);
		}
	}
	/**
	 * Public and mutable. Each fill and stroke setter replaces one color here, and the change
	 * lasts until the next setter call.
	 */
	public Style style = new Style();

	private Stack<Style> styleStack;

	final GL gl;
	final GL2 gl2;
	final GLU glu = new GLU();

	/**
	 * Static, so each shader program is built once from the gl of the first Drawer and reused by
	 * every later instance.
	 */
	static Shader lineShader;
	static Shader fanShader;
	/**
	 * Viewport size as given to size. Only the quickPerspective methods read it.
	 */
	int width;
	int height;
	/**
	 * Must precede quickPerspective. With the default height of 0, cameraZ becomes 0 and the
	 * aspect ratio 0 / 0 is NaN.
	 */
	public Drawer size(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}
	public Drawer(GL gl) {
		this.gl = gl;
		this.gl2 = gl.getGL2();
		// The null check keeps each shader from being compiled again when more Drawers are made.
		if(lineShader == null) {
			lineShader = Shader.createShader(gl, VertexShader.load(gl, Drawer.class.getResourceAsStream("/shaders/smoothline.vert")), FragmentShader.load(gl, Drawer.class.getResourceAsStream("/shaders/smoothline.frag")));
		}
		if(fanShader == null) {
			fanShader = Shader.createShader(gl, VertexShader.load(gl, Drawer.class.getResourceAsStream("/shaders/smoothfan.vert")), FragmentShader.load(gl, Drawer.class.getResourceAsStream("/shaders/smoothfan.frag")));
		}
	}

	/**
	 * Standard alpha blending. A source with alpha 0.25 contributes 25% of its color and keeps 75%
	 * of what is already there, which is what makes fill alphas below 1 show through.
	 */
	public Drawer blend() {
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		return this;
	}

	public Drawer noBlend() {
		gl.glDisable(GL.GL_BLEND);
		return this;
	}

	public Drawer draw(Image image, double x, double y) {
		return drawImage(image, x, y, image.width, image.height);
	}
	
	public Drawer drawFBO(FBO fbo, double x, double y) {
		return drawFBO(fbo, x, y, fbo.width(), fbo.height());
	}
	
	/**
	 * The fixed coordinates put v = 1 at the first corner (x, y) and v = 0 at y + height. So the
	 * texture's top row, in GL's bottom-up convention, lands at the quad's y origin.
	 */
	public Drawer drawFBO(FBO fbo, double x, double y, double width, double height) {
		float u0 = 0.0f;
		float u1 = 1.0f;
		float v0 = 1.0f;
		float v1 = 0.0f;

		fbo.bindTexture();
		gl2.glEnable(GL.GL_TEXTURE_2D);

		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glPushMatrix();

		gl2.glTranslated(x, y, 0.0);

		gl2.glBegin(GL2.GL_QUADS);
		// A white vertex color leaves the sampled texels unchanged under GL's default modulate
		// texture mode. The current fill is ignored.
		gl2.glColor4d(1.0, 1.0, 1.0, 1.0);
		gl2.glTexCoord2f(u0, v0);
		gl2.glVertex2f(0f, 0f);
		gl2.glTexCoord2f(u1, v0);
		gl2.glVertex2d(width, 0.0);
		gl2.glTexCoord2f(u1, v1);
		gl2.glVertex2d(width, height);
		gl2.glTexCoord2f(u0, v1);
		gl2.glVertex2d(0.0, height);
		gl2.glEnd();
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glBindTexture(GL.GL_TEXTURE_2D, 0);


		gl2.glPopMatrix();
		return this;

	}

	/**
	 * Converts a source rectangle in FBO pixels to texture coordinates. For a 200 x 100 FBO and
	 * source (50, 20, 100, 40): u0 = 0.25, u1 = 0.75, v0 = 0.6, v1 = 0.2. The corner at (destX,
	 * destY) therefore samples row sourceY + sourceHeight, flipped like the whole-FBO version.
	 */
	public Drawer drawFBO(FBO fbo, double sourceX, double sourceY, double sourceWidth, double sourceHeight, double destX, double destY, double destWidth, double destHeight) {
		double u0 = sourceX / fbo.width;
		double u1 = (sourceX + sourceWidth) / fbo.width;
		double v0 = (sourceY + sourceHeight) / fbo.height;
		double v1 = (sourceY) / fbo.height;

		fbo.bindTexture();

		gl2.glEnable(GL.GL_TEXTURE_2D);

		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glPushMatrix();

		gl2.glTranslated(destX, destY, 0.0);

		gl2.glBegin(GL2.GL_QUADS);
		gl2.glColor4d(1.0, 1.0, 1.0, 1.0);
		gl2.glTexCoord2d(u0, v0);
		gl2.glVertex2f(0f, 0f);
		gl2.glTexCoord2d(u1, v0);
		gl2.glVertex2d(destWidth, 0.0);
		gl2.glTexCoord2d(u1, v1);
		gl2.glVertex2d(destWidth, destHeight);
		gl2.glTexCoord2d(u0, v1);
		gl2.glVertex2d(0.0, destHeight);
		gl2.glEnd();
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glBindTexture(GL.GL_TEXTURE_2D, 0);


		gl2.glPopMatrix();
		return this;

	}



	/**
	 * Takes coordinates of the texture's image region, which JOGL adjusts for padding and for
	 * whether the image is stored flipped. The quad then shows just the image, with its top at y.
	 */
	public Drawer drawImage(Image image, double x, double y, double width, double height) {
		TextureCoords tc = image.texture.getImageTexCoords();
		float u0 = tc.left();
		float u1 = tc.right();
		float v0 = tc.top();
		float v1 = tc.bottom();
		image.texture.bind(gl2);
		image.texture.enable(gl2);

		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glPushMatrix();

		gl2.glTranslated(x, y, 0.0);

		gl2.glBegin(GL2.GL_QUADS);
		gl2.glColor4d(1.0, 1.0, 1.0, 1.0);
		gl2.glTexCoord2f(u0, v0);
		gl2.glVertex2f(0f, 0f);
		gl2.glTexCoord2f(u1, v0);
		gl2.glVertex2d(width, 0.0);
		gl2.glTexCoord2f(u1, v1);
		gl2.glVertex2d(width, height);
		gl2.glTexCoord2f(u0, v1);
		gl2.glVertex2d(0.0, height);
		gl2.glEnd();

		image.texture.disable(gl2);
		gl2.glBindTexture(image.texture.getTarget(), 0);
		
		
		gl2.glPopMatrix();
		return this;
	}
	
	/**
	 * Besides drawing, this regenerates mipmaps and resets filtering to linear and wrapping to
	 * clamp-to-edge on every call. It then checks for GL errors once the quad is done.
	 */
	public Drawer draw(Texture texture, double x, double y, double width, double height) {
		gl2.glActiveTexture(GL.GL_TEXTURE0);
		TextureCoords tc = texture.getImageTexCoords();
		float u0 = tc.left();
		float u1 = tc.right();
		float v0 = tc.top();
		float v1 = tc.bottom();
		System.out.println(u0 + " " + u1 + " " + v0  + " " + v1);
		texture.bind(gl2);
		texture.enable(gl2);
		gl2.glEnable(GL.GL_TEXTURE_2D);
		// Binds the texture object directly on GL_TEXTURE_2D, so the mipmap and parameter calls
		// below act on this texture.
		gl2.glBindTexture(GL.GL_TEXTURE_2D, texture.getTextureObject(gl2));
		gl2.glGenerateMipmap(GL.GL_TEXTURE_2D);
		gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glPushMatrix();

		gl2.glTranslated(x, y, 0.0);

		gl2.glBegin(GL2.GL_QUADS);
		gl2.glColor4d(1.0, 1.0, 1.0, 1.0);
		gl2.glTexCoord2f(u0, v0);
		gl2.glVertex2f(0f, 0f);
		gl2.glTexCoord2f(u1, v0);
		gl2.glVertex2d(width, 0.0);
		gl2.glTexCoord2f(u1, v1);
		gl2.glVertex2d(width, height);
		gl2.glTexCoord2f(u0, v1);
		gl2.glVertex2d(0.0, height);
		gl2.glEnd();

		texture.disable(gl2);
		gl2.glBindTexture(texture.getTarget(), 0);
		
		gl2.glPopMatrix();
		GLError.check(gl2);
		return this;
	}

	/**
	 * Acts on whatever matrix mode is current. After the projection helpers or any image draw,
	 * that mode is modelview.
	 */
	public Drawer push() {
		gl2.glPushMatrix();
		return this;
	}
	public Drawer pop() {
		gl2.glPopMatrix();
		return this;
	}

	public Drawer scale(double s) {
		gl2.glScaled(s, s, s);
		return this;
	}

	public Drawer scale(double x, double y, double z) {
		gl2.glScaled(x, y, z);
		return this;
	}

	/**
	 * Angles are in radians and converted to the degrees glRotated expects: PI / 2 gives 90. This
	 * turns about the same axis as rotateZ.
	 */
	public Drawer rotate(double angle) {
		gl2.glRotated(angle / PI * 180, 0, 0, 1);
		return this;
	}

	public Drawer rotateX(double angle) {
		gl2.glRotated(angle / PI * 180, 1, 0, 0);
		return this;
	}

	public Drawer rotateY(double angle) {
		gl2.glRotated(angle / PI * 180, 0, 1, 0);
		return this;
	}

	public Drawer rotateZ(double angle) {
		gl2.glRotated(angle / PI * 180, 0, 0, 1);
		return this;
	}
	public Drawer rotate(double angle, double x, double y, double z) {
		gl2.glRotated(angle/PI*180, x, y, z);
		return this;
	}
	public Drawer translate(double x, double y, double z) {
		gl2.glTranslated(x, y, z);
		return this;
	}

	/**
	 * Draws nothing after noFill().
	 */
	public Drawer rectangle(double x, double y, double width, double height) {
		if(style.fill == null) return this;
		gl2.glBegin(GL2.GL_QUADS);
		gl2.glColor4d(style.fill.r, style.fill.g, style.fill.b, style.fill.a);
		gl2.glVertex2d(x, y);
		gl2.glVertex2d(x+width, y);
		gl2.glVertex2d(x+width, y+height);
		gl2.glVertex2d(x, y+height);
		gl2.glEnd();
		return this;
	}

	/**
	 * Here fov is in degrees and goes straight to gluPerspective.
	 */
	public Drawer perspective(double fov, double aspectRatio, double near, double far) {
		gl2.glMatrixMode(GL2.GL_PROJECTION);
		gl2.glLoadIdentity();
		glu.gluPerspective(fov, aspectRatio, near, far);
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		return this;
	}

	/**
	 * Sets a 60 degree camera whose z = 0 plane maps one unit to one pixel, with the origin at the
	 * top-left and y growing downward.
	 */
	public Drawer quickPerspective() {
		double fov = 60.0/180.0 * Math.PI;

		// This is the distance at which a 60 degree vertical view spans exactly height units. For
		// height 600, tan(30 degrees) is about 0.577, so cameraZ is about 519.6, giving near about
		// 52 and far about 5196.
		double cameraZ = (this.height/2.0) / Math.tan(fov/2.0); 

		gl2.glMatrixMode(GL2.GL_PROJECTION);
		gl2.glLoadIdentity();
		glu.gluPerspective(fov / PI * 180, (double)this.width/this.height, cameraZ/10.0, cameraZ*10.0);

		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
		// GL applies the later translate to vertices first. Point (0, 0, 0) moves to (-w/2, -h/2,
		// -cameraZ), then the y flip puts it at (-w/2, h/2), the top-left of the view.
		gl2.glScaled(1, -1, 1);
		gl2.glTranslated(-this.width/2.0,-this.height/2.0, -cameraZ);

		return this;
	}

	/**
	 * Same camera, but with an off-center frustum window, so the view shifts by xOff and yOff
	 * units in the z = 0 plane without moving the camera.
	 */
	public Drawer quickPerspective(double xOff, double yOff) {
		double fov = 60.0/180.0 * Math.PI;

		double cameraZ = (this.height/2.0) / Math.tan(fov/2.0); 

		gl2.glMatrixMode(GL2.GL_PROJECTION);
		gl2.glLoadIdentity();
		aspect = (double)this.width/this.height;
		// Half-height of the window at the near plane. Near is cameraZ / 10, so by similar
		// triangles a shift of xOff / 10 there moves the view by xOff at z = 0.
		double fH = Math.tan(fov/2.0) * cameraZ/10.0;
		double fW = fH*this.aspect;
		gl2.glFrustum(-fW-xOff/10.0, fW-xOff/10.0, -fH+yOff/10.0, fH+yOff/10.0, cameraZ/10.0, cameraZ*10.0);
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
		gl2.glScaled(1, -1, 1);
		gl2.glTranslated(-this.width/2.0,-this.height/2.0, -cameraZ);

		return this;
	}

	/**
	 * Replaces only the projection. Modelview keeps any earlier transforms.
	 */
	public Drawer ortho(double x0, double x1, double y0, double y1, double z0, double z1) {
		gl2.glMatrixMode(GL2.GL_PROJECTION);
		gl2.glLoadIdentity();
		gl2.glOrtho(x0, x1, y0, y1, z0, z1);
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		return this;
	}


	/**
	 * Resets modelview first, discarding earlier translate, scale and rotate calls, then places
	 * the eye at (ex, ey, ez) looking at (tx, ty, tz).
	 */
	public Drawer lookAt(double ex, double ey, double ez, double tx, double ty, double tz, double ux, double uy, double uz) {
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
		glu.gluLookAt(ex,ey,ez,tx,ty,tz,ux,uy,uz);
		return this;
	}

	/**
	 * Stores a new Color built from the argument rather than the caller's own object.
	 */
	public Drawer fill(Color color) {
		this.style.fill = new Color(color);
		return this;
	}

	public Drawer fill(double r, double g, double b) {
		this.style.fill = new Color(r,g,b,1.0);
		return this;
	}
	public Drawer fill(double r, double g, double b, double a) {
		this.style.fill = new Color(r,g,b,a);
		return this;
	}

	public Drawer stroke(double r, double g, double b) {
		style.stroke = new Color(r,g,b,1.0);
		return this;
	}
	public Drawer stroke(double r, double g, double b, double a) {
		style.stroke = new Color(r,g,b,a);
		return this;
	}

	/**
	 * Gray stroke: c fills all three channels.
	 */
	public Drawer stroke(double c, double a) {
		style.stroke = new Color(c,c,c,a);
		return this;
	}

	public void stroke(Color color) {
		stroke(color.r, color.g, color.b, color.a);
	}

	/**
	 * The curve renderer turns the control points into a point list, which polyLine joins with
	 * straight segments in the stroke color.
	 */
	public Drawer bezier(Vector2 p0, Vector2 c0, Vector2 c1, Vector2 p1) {
		return polyLine(new BezierCubicRenderer().render(p0, c0, c1, p1));
	}
	public Drawer bezier(Vector2 p0, Vector2 c, Vector2 p1) {
		return polyLine(new BezierQuadraticRenderer().render(p0, c, p1));
	}
	/**
	 * n points give n - 1 separate segment pairs. A list of zero or one point emits nothing,
	 * because the loop bound is then -1 or 0.
	 */
	public Drawer polyLine(List<Vector2> points) {
		gl2.glColor4d(style.stroke.r, style.stroke.g, style.stroke.b, style.stroke.a);
		gl2.glLineWidth(1.0f);
		gl2.glBegin(GL2.GL_LINES);
		for(int i = 0; i < points.size()-1; i++) {
			Vector2 left = points.get(i);
			Vector2 right = points.get(i+1);
			gl2.glVertex2d(left.x, left.y);
			gl2.glVertex2d(right.x, right.y);
		}
		gl2.glEnd();
		return this;
	}
	/**
	 * Fills as a triangle fan from vertex 0, emitting (v0, v[i+1], v[i+2]) with indices wrapping.
	 * For 4 vertices this gives (0,1,2), (0,2,3), then (0,3,0) and (0,0,1), which have zero area.
	 * The fan covers the shape when every vertex is visible from vertex 0, as in convex polygons.
	 */
	public void polygon(SimplePolygon polygon) {
		if(style.fill != null) {
			gl2.glBegin(GL2.GL_TRIANGLES);
			this.pushFill();
			// An empty vertex list throws here, after glBegin has been issued.
			Vector2 pivot = polygon.vertices.get(0);
			for(int i = 0; i < polygon.vertices.size(); i++) {
				int i1 = (i+1) % polygon.vertices.size();
				int i2 = (i+2) % polygon.vertices.size();
				gl2.glVertex2d(pivot.x, pivot.y);
				Vector2 left = polygon.vertices.get(i1);
				Vector2 right = polygon.vertices.get(i2);
				gl2.glVertex2d(left.x, left.y);
				gl2.glVertex2d(right.x, right.y);
			}
			gl2.glEnd();
		}
		// The outline is closed: the modulo joins the last vertex back to index 0.
		if(style.stroke != null) {
			this.pushStroke();

			gl2.glLineWidth(1.0f);
			gl2.glBegin(GL2.GL_LINES);
			for(int i = 0; i < polygon.vertices.size(); i++) {
				Vector2 left = polygon.vertices.get(i);
				Vector2 right = polygon.vertices.get((i+1)%polygon.vertices.size());
				gl2.glVertex2d(left.x, left.y);
				gl2.glVertex2d(right.x, right.y);
			}
			gl2.glEnd();
		}
	}
	/**
	 * Draws the filled triangle only; no stroke is drawn.
	 */
	public Drawer triangle(Vector2 p0, Vector2 p1, Vector2 p2) {
		if(style.fill == null) return this;
		this.pushFill();
		gl2.glBegin(GL2.GL_TRIANGLES);
		gl2.glVertex2d(p0.x, p0.y);
		gl2.glVertex2d(p1.x, p1.y);
		gl2.glVertex2d(p2.x, p2.y);
		gl2.glEnd();
		return this;
	}
	public Drawer line(Vector2 p0, Vector2 p1) {
		return line(p0.x, p0.y, p1.x, p1.y);
	}
	/**
	 * Uses the stroke color with no null check, ignores noFill, and always draws 1 pixel wide.
	 */
	public Drawer line(double x0, double y0, double x1, double y1) {
		gl2.glColor4d(style.stroke.r, style.stroke.g, style.stroke.b, style.stroke.a);
		gl2.glLineWidth(1.0f);
		gl2.glBegin(GL2.GL_LINES);
		gl2.glVertex2d(x0, y0);
		gl2.glVertex2d(x1, y1);
		gl2.glEnd();
		return this;
	}
	/**
	 * Only sets GL's current color; nothing is pushed on any stack.
	 */
	private void pushStroke() {
		gl2.glColor4d(style.stroke.r, style.stroke.g, style.stroke.b, style.stroke.a);
	}
	private void pushFill() {
		gl2.glColor4d(style.fill.r, style.fill.g, style.fill.b, style.fill.a);
	}
	/**
	 * Uses about two triangles per unit of radius. For r = 10 that is 20 triangles with phi ≈
	 * 0.314 rad. When r < 0.5, sides is 0 and nothing is drawn; after noFill() neither is.
	 */
	public Drawer circle(double x, double y, double r) {
		if(style.fill == null) return this;
		int sides = (int) (r*2);

		double phi = (2.0 * PI) / sides;
		this.pushFill();
		gl2.glBegin(GL2.GL_TRIANGLES);
		for(int side = 0; side < sides; side++) {
			gl2.glVertex2d(x, y);
			gl2.glVertex2d(x + Math.cos(side * phi) * r, y + Math.sin(side * phi) * r);
			gl2.glVertex2d(x + Math.cos((side+1) * phi) * r, y + Math.sin((side+1) * phi) * r);
		}
		gl2.glEnd();
		return this;
	}

	/**
	 * Same fan geometry as circle, drawn through the fan shader. The center vertex gets texture
	 * coordinate t = -r and the rim vertices t = 1. The second rim vertex of each triangle
	 * inherits t = 1, because GL keeps the last texture coordinate given.
	 */
	public Drawer smoothCircle(double x, double y, double r) {
		if(style.fill == null) return this;
		fanShader.begin();
		int sides = (int) (r*2);

		double phi = (2.0 * PI) / sides;
		this.pushFill();
		gl2.glBegin(GL2.GL_TRIANGLES);
		for(int side = 0; side < sides; side++) {
			gl2.glTexCoord2d(0.0, -r);
			gl2.glVertex2d(x, y);
			gl2.glTexCoord2d(0.0, 1.0);
			gl2.glVertex2d(x + Math.cos(side * phi) * r, y + Math.sin(side * phi) * r);
			gl2.glVertex2d(x + Math.cos((side+1) * phi) * r, y + Math.sin((side+1) * phi) * r);
		}
		gl2.glEnd();
		fanShader.end();
		return this;
	}
	
	/**
	 * Builds a quad along the segment, offset 10 units each side along its unit normal (-dy, dx).
	 * From (0, 0) to (10, 0), the normal is (0, 10), giving corners (0, -10), (10, -10), (10, 10),
	 * (0, 10). u runs along the line and v across it.
	 */
	public Drawer smoothLine(double x0, double y0, double x1, double y1) {
		lineShader.begin();
		
		double dx = x1-x0;
		double dy = y1-y0;
		double nx = -dy;
		double ny = dx;
		// Coincident endpoints give l = 0, so the offsets become NaN.
		double l = sqrt(nx*nx + ny*ny);
		nx = nx / l;
		ny = ny / l;
		nx = nx * (10.0);
		ny = ny * (10.0);
		
		gl2.glBegin(GL2.GL_QUADS);
		{
			gl2.glTexCoord2d(0.0, 0.0);
			gl2.glVertex2d(x0-nx, y0-ny);
			gl2.glTexCoord2d(1.0, 0.0);
			gl2.glVertex2d(x1-nx, y1-ny);
			gl2.glTexCoord2d(1.0, 1.0);
			gl2.glVertex2d(x1+nx, y1+ny);
			gl2.glTexCoord2d(0.0, 1.0);
			gl2.glVertex2d(x0+nx, y0+ny);
		}
		gl2.glEnd();
		lineShader.end();
		return this;
	}
	/**
	 * The 3D line takes its color from fill and skips after noFill, unlike the 2D lines, which use
	 * stroke.
	 */
	public Drawer line(double x0, double y0, double z0, double x1, double y1, double z1) {
		if(style.fill == null) return this;
		this.pushFill();
		gl2.glBegin(GL2.GL_LINES);
		gl2.glVertex3d(x0, y0, z0);
		gl2.glVertex3d(x1, y1, z1);
		gl2.glEnd();
		return this;
	}
	/**
	 * Smoothing and blending stay enabled after return, and the blend function is whatever was set
	 * last, as by blend().
	 */
	public Drawer draw(Tessellation ts) {
		if(style.fill == null) return this;
		gl2.glEnable(GL2.GL_POLYGON_SMOOTH);
		gl2.glEnable(GL2.GL_LINE_SMOOTH);
		gl2.glEnable(GL.GL_BLEND);
		this.pushFill();
		TessellationRenderer.drawTessellation(gl2, ts);
		return this;
	}
	/**
	 * Unlike draw(Tessellation), this changes no GL enable state before handing off.
	 */
	public Drawer smoothDraw(Tessellation ts) {
		if(style.fill == null) return this;
		this.pushFill();
		TessellationRenderer.drawTessellationSmooth(gl2, ts);
		return this;
	}
	/**
	 * A new FontImageMapRenderer is made per call and given the fill color. x and y are narrowed
	 * to float.
	 */
	public Drawer text(FontImageMap map, String text, double x, double y) {
		if(style.fill == null) return this;
		this.pushFill();
		FontImageMapRenderer fr = new FontImageMapRenderer(gl2);
		fr.fill(style.fill);
		fr.render(gl2, map, text, (float)x, (float)y);
		return this;
	}

}
