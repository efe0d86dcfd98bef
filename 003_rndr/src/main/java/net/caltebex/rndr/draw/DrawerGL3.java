/*
 * Draws lines, rectangles, textured quads, tessellations and boxes through the OpenGL 3 pipeline.
 * It keeps a current model-view transform, a projection transform and a fill/stroke style, and
 * every draw call reads them. Transform methods replace the model-view or projection field,
 * pushMatrix/popMatrix save and restore the model-view, and fill/stroke edit the current style.
 * Each line or quad draw rewrites a shared mapped vertex buffer, starts a shader, uploads matrices
 * and colors through setupShader, and issues one draw call. The buffers, layout and shaders are
 * created once in the constructor, so a current GL3 context is needed there and for every later
 * call.
 */
package net.caltebex.rndr.draw;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.texture.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transform;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class DrawerGL3 {

    

    /**
     * Returns nothing, so unlike translate or rotate it can't be chained; rotateY, rotateZ and
     * scale behave the same way.
     */
    public void rotateX(double radians) {
        modelViewTransform = modelViewTransform.rotateX(radians);

    }

    public void rotateY(double radians) {
        modelViewTransform = modelViewTransform.rotateY(radians);
    }

    public void rotateZ(double radians) {
        modelViewTransform = modelViewTransform.rotateZ(radians);
    }

    /**
     * Sets a 60° perspective and discards any earlier model-view, replacing it with a y flip
     * combined with a shift of (-width/2, -height/2, -cameraZ).
     */
    public DrawerGL3 quickPerspective() {
        // 60 degrees field of view, in radians
        double fov = Math.PI / 3;
        // At this distance a 60° frustum is exactly height units tall at z = 0; for height 720,
        // cameraZ = 360 / tan(30°) ≈ 623.5, giving near ≈ 62.4 and far ≈ 6235.
        double cameraZ = ((height / 2.0) / Math.tan(fov / 2.0));
        // Transforms.perspective takes the field of view in degrees.
        projectionTransform = new Transform(Transforms.perspective(fov / Math.PI * 180, width / height, cameraZ / 10.0, cameraZ * 10.0));
        modelViewTransform = new Transform(Matrix44.Identity).scale(1, -1, 1).translate(-width / 2.0, -height / 2.0, -cameraZ);
        return this;
    }

    /**
     * Replaces the model-view with Linear.multiply(current, t), with the current matrix as the
     * left operand, wrapped in a new Transform.
     */
    public DrawerGL3 multiply(Matrix44 t) {
        modelViewTransform = new Transform(Linear.multiply(modelViewTransform.matrix, t));
        return this;
    }

    /**
     * Holds the colors set by fill and stroke; setupShader sends both as uniforms on every draw.
     */
    public static class Style {
        Color fill = Color.WHITE;
        Color stroke = Color.BLACK;
        double strokeWeight = 1;
    }

    Stack<Style> styleStack = new Stack<>();
    Style style = new Style();

    /**
     * One vertex of the interleaved format that vboLayout describes; the constructor narrows each
     * value from double to float.
     */
    public static class Vertex {
        float x, y, z;
        float u, v;
        float r, g, b, a;

        Vertex(double x, double y, double z, double r, double g, double b, double a, double u, double v) {
            this.x = (float) x;
            this.y = (float) y;
            this.z = (float) z;
            this.r = (float) r;
            this.g = (float) g;
            this.b = (float) b;
            this.a = (float) a;

            this.u = (float) u;
            this.v = (float) v;
        }

        /**
         * Writes 9 floats in texture, color, position order, matching the order the constructor
         * adds them to vboLayout; changing one order without the other scrambles the attributes.
         * putFloat advances the position, so successive calls append vertices.
         */
        public void writeToBuffer(ByteBuffer buffer) {
            buffer
                    .putFloat(u).putFloat(v)
                    .putFloat(r).putFloat(g).putFloat(b).putFloat(a)
                    .putFloat(x).putFloat(y).putFloat(z);
        }

    }

    /**
     * Current model-view, reassigned by each transform call and read by setupShader, box and the
     * tessellation draw.
     */
    Transform modelViewTransform;
    Transform projectionTransform;

    {
        // The instance initializer runs before the constructor body, so the default projection is
        // a fixed 1280 by 720 ortho with top = 0 (y down), whatever size the constructor gets;
        // call ortho or quickPerspective to match another size.
        modelViewTransform = Transform.Identity;
        projectionTransform = new Transform(Transforms.ortho(0, 1280, 720, 0, -1, 1));
    }

    /**
     * Two-vertex buffer rewritten from the start by every line call.
     */
    VBO lineVBO;
    /**
     * Six-vertex buffer (two triangles) shared by rectangle and all texture draws; each call
     * rewrites it from the start.
     */
    VBO texturedQuadVBO;
    VBOLayout vboLayout;
    Shader shader;
    GL3 gl3;

    public Matrix44 projection() {
        return projectionTransform.matrix;
    }

    public Matrix44 modelView() {
        return modelViewTransform.matrix;
    }

    public DrawerGL3 ortho(double left, double right, double bottom, double top, double near, double far) {
        projectionTransform = new Transform(Transforms.ortho(left, right, bottom, top, near, far));
        return this;
    }

    public DrawerGL3 perspective(double fov, double aspect, double near, double far) {
        projectionTransform = new Transform(Transforms.perspective(fov, aspect, near, far));
        return this;
    }

    /**
     * Switches depth testing on the GL context itself, so the setting persists for all later draws
     * on that context.
     */
    public DrawerGL3 depthTest(boolean state) {
        if (state) {
            gl3.glEnable(GL.GL_DEPTH_TEST);
        } else {
            gl3.glDisable(GL.GL_DEPTH_TEST);
        }
        return this;
    }

    /**
     * Set by the constructor and read only by quickPerspective; changing them does not touch the
     * viewport.
     */
    public double width;
    public double height;

    /**
     * Sets the viewport to the given size, builds the vertex layout and both buffers, loads two
     * shader programs from classpath resources, and creates the solids renderer. The layout order,
     * texture coordinate (2), color (4), position (3), must match Vertex.writeToBuffer.
     */
    public DrawerGL3(GL3 gl3, int width, int height) {
        this.gl3 = gl3;
        this.width = width;
        this.height = height;
        gl3.glViewport(0, 0, width, height);

        vboLayout = new VBOLayout();
        vboLayout.textureCoordinate(2);
        vboLayout.color(4);
        vboLayout.position(3);
        // Capacity is the layout size divided by the float size, times 6 vertices for a quad; the
        // line buffer below uses 2.
        texturedQuadVBO = VBO.createMappedVBO(gl3, vboLayout.size() / Buffers.SIZEOF_FLOAT * 6);
        lineVBO = VBO.createMappedVBO(gl3, vboLayout.size() / Buffers.SIZEOF_FLOAT * 2);


        // Untextured program used by line and rectangle.
        shader = Shader.createShader(gl3,
                VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/drawergl3.vert")),
                FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/drawergl3.frag")));

        // Program used by the three texture draw methods.
        textureShader = Shader.createShader(gl3,
                VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/gl3/texture.vert")),
                FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/gl3/texture.frag"))
        );
        solidsRenderer = new SolidsRenderer(gl3);
    }

    SolidsRenderer solidsRenderer;
    private Shader textureShader;

    /**
     * Edits the current style object, so the color applies to every later draw until it is changed
     * again.
     */
    public DrawerGL3 fill(Color fill) {
        style.fill = fill;
        return this;
    }

    public DrawerGL3 stroke(Color stroke) {
        style.stroke = stroke;
        return this;
    }

    /**
     * Replaces the model-view with a look-at matrix from eye (ex, ey, ez) toward target (tx, ty,
     * tz) with up vector (ux, uy, uz), discarding earlier transforms.
     */
    public DrawerGL3 lookAt( double ex, double ey, double ez,
                            double tx, double ty, double tz,
                            double ux, double uy, double uz) {
        modelViewTransform = new Transform(Transforms.lookAt(new Vector3(ex, ey, ez), new Vector3(tx, ty, tz), new Vector3(ux, uy, uz)));
        return this;
    }

    /**
     * 2D form; z is passed as 0.
     */
    public DrawerGL3 translate(double x, double y) {
        modelViewTransform = modelViewTransform.translate(x, y, 0);
        return this;
    }

    public DrawerGL3 translate(double x, double y, double z) {
        modelViewTransform = modelViewTransform.translate(x, y, z);
        return this;
    }

    /**
     * Rotates about z, the axis that turns the x-y drawing plane.
     */
    public DrawerGL3 rotate(double radians) {
        modelViewTransform = modelViewTransform.rotateZ(radians);
        return this;
    }

    public void scale(double factor) {
        modelViewTransform = modelViewTransform.scale(factor);
    }

    Stack<Matrix44> modelViewStack = new Stack<>();
    Stack<Matrix44> projectionStack = new Stack<>();

    /**
     * Saves the current model-view matrix; pair each call with popMatrix.
     */
    public DrawerGL3 pushMatrix() {
        modelViewStack.push(modelViewTransform.matrix);
        return this;
    }

    /**
     * Restores the last saved model-view; a pop without a matching push throws EmptyStackException
     * from java.util.Stack.
     */
    public DrawerGL3 popMatrix() {
        modelViewTransform = new Transform(modelViewStack.pop());
        return this;
    }

    /**
     * Callers invoke it after shader.begin(). The combined matrix is projection × model-view,
     * recomputed on each call so it reflects any transform change since the previous draw.
     * normalMatrix is derived from the model-view by Transforms.normal.
     */
    void setupShader(Shader shader) {
        shader.setUniform("modelViewMatrix", modelViewTransform.matrix.transpose());
        shader.setUniform("modelViewProjectionMatrix", projectionTransform.matrix.multiply(modelViewTransform.matrix).transpose());
        shader.setUniform("projectionMatrix", projectionTransform.matrix.transpose());
        shader.setUniform("normalMatrix", Transforms.normal(modelViewTransform.matrix).transpose());
        shader.setUniform("fill", style.fill);
        shader.setUniform("stroke", style.stroke);
    }

    public DrawerGL3 line(double x0, double y0, double x1, double y1) {
        return line(x0, y0, 0, x1, y1, 0);
    }

    /**
     * Every vertex is written white with texture coordinate (0, 0), so the vertex data carries no
     * style; fill and stroke reach the shader only as uniforms. Rewinding after mapping puts both
     * vertices at the buffer's start.
     */
    public DrawerGL3 line(double x0, double y0, double z0, double x1, double y1, double z1) {
        lineVBO.map().rewind();
        new Vertex(x0, y0, z0, 1, 1, 1, 1, 0, 0).writeToBuffer(lineVBO.getMappedBuffer());
        new Vertex(x1, y1, z1, 1, 1, 1, 1, 0, 0).writeToBuffer(lineVBO.getMappedBuffer());
        lineVBO.rewind().unmap();
        shader.begin();
        setupShader(shader);
        // 2 matches the two vertices just written.
        VBODrawer.draw(gl3, shader, lineVBO, vboLayout, GL3.GL_LINES, 2);
        shader.end();
        return this;
    }

    /**
     * Covers corners (x, y) to (x + width, y + height) with two triangles that share that
     * diagonal; texture coordinates run from (0, 0) at (x, y) to (1, 1) at the opposite corner.
     */
    public DrawerGL3 rectangle(double x, double y, double width, double height) {
        texturedQuadVBO.map();
        texturedQuadVBO.rewind();
        new Vertex(x, y, 0, 1, 1, 1, 1, 0, 0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + width, y, 0, 1, 1, 1, 1, 1, 0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + width, y + height, 0, 1, 1, 1, 1, 1, 1).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, 0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x, y + height, 0, 1, 1, 1, 1, 0, 1).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + width, y + height, 0, 1, 1, 1, 1, 1, 1).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        texturedQuadVBO.unmap();

        shader.begin();
        setupShader(shader);
        VBODrawer.draw(gl3, shader, texturedQuadVBO, vboLayout, GL3.GL_TRIANGLES, 6);
        shader.end();


        return this;
    }

    /**
     * Hands the tessellation and the current projection and model-view to TessellationRendererGL3;
     * the style colors are not passed.
     */
    public void draw(Tessellation tessellation) {
        TessellationRendererGL3.drawTessellationSmooth(gl3, projectionTransform.matrix, modelViewTransform.matrix, tessellation);
    }

    /**
     * Delegates to the solids renderer with the current matrices and fill color; position and size
     * travel as vectors.
     */
    public DrawerGL3 box(double x, double y, double z,
                     double width, double height, double depth) {

        solidsRenderer.solid(gl3, projection(), modelView(),
                style.fill,
                "box", new Vector3(x, y, z), new Vector3(width, height, depth));
        return this;
    }

    /**
     * Same as the four-argument form with flipV false.
     */
    public void draw(ColorBuffer colorBuffer, double x, double y) {
        draw(colorBuffer, x, y, false);
    }

    /**
     * Draws the buffer at its own size with (x, y) as the first corner. Without a flip, v is 1
     * along y and 0 along y + height; flipV swaps them. The texture is bound to unit 0 before the
     * shader starts and unbound from GL_TEXTURE_2D at the end, so no texture stays bound for later
     * draws.
     */
    public void draw(ColorBuffer colorBuffer, double x, double y, boolean flipV) {
        gl3.glActiveTexture(GL.GL_TEXTURE0);
        colorBuffer.bindTexture(gl3);

        textureShader.begin();
        setupShader(textureShader);

        texturedQuadVBO.map();
        texturedQuadVBO.rewind();
        // ByteBuffer defaults to big-endian, and native order makes the floats match the layout
        // the GPU reads.
        texturedQuadVBO.getMappedBuffer().order(ByteOrder.nativeOrder());

        double v0 = flipV ? 0 : 1;
        double v1 = flipV ? 1 : 0;

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, v0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + colorBuffer.width, y, 0, 1, 1, 1, 1, 1, v0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + colorBuffer.width, y + colorBuffer.height, 0, 1, 1, 1, 1, 1, v1).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, v0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x, y + colorBuffer.height, 0, 1, 1, 1, 1, 0, v1).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + colorBuffer.width, y + colorBuffer.height, 0, 1, 1, 1, 1, 1, v1).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        texturedQuadVBO.unmap();
        VBODrawer.draw(gl3, textureShader, texturedQuadVBO, vboLayout, GL3.GL_TRIANGLES, 6);

        // Leaves the buffer rewound so the next writer starts at the beginning.
        texturedQuadVBO.rewind();
        textureShader.end();
        gl3.glBindTexture(GL.GL_TEXTURE_2D, 0);
    }

    /**
     * Stretches the texture over a width × height rectangle at (x, y), with v = 1 along y and v =
     * 0 along y + height, the same mapping as the unflipped ColorBuffer draw.
     */
    public void draw(Texture texture, double x, double y, double width, double height) {
        gl3.glActiveTexture(GL.GL_TEXTURE0);
        texture.bind(gl3);

        textureShader.begin();
        setupShader(textureShader);

        texturedQuadVBO.map();
        texturedQuadVBO.rewind();
        texturedQuadVBO.getMappedBuffer().order(ByteOrder.nativeOrder());

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, 1).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + width, y, 0, 1, 1, 1, 1, 1, 1).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + width, y + height, 0, 1, 1, 1, 1, 1, 0).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, 1).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x, y + height, 0, 1, 1, 1, 1, 0, 0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + width, y + height, 0, 1, 1, 1, 1, 1, 0).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        texturedQuadVBO.unmap();
        VBODrawer.draw(gl3, textureShader, texturedQuadVBO, vboLayout, GL3.GL_TRIANGLES, 6);

        texturedQuadVBO.rewind();
        textureShader.end();
        gl3.glBindTexture(GL.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws the texture at the size reported by getWidth and getHeight; flipV works as in the
     * ColorBuffer version.
     */
    public void draw(Texture texture, double x, double y, boolean flipV) {
        gl3.glActiveTexture(GL.GL_TEXTURE0);
        texture.bind(gl3);

        textureShader.begin();
        setupShader(textureShader);

        texturedQuadVBO.map();
        texturedQuadVBO.rewind();
        texturedQuadVBO.getMappedBuffer().order(ByteOrder.nativeOrder());

        double v0 = flipV ? 0 : 1;
        double v1 = flipV ? 1 : 0;

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, v0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + texture.getWidth(), y, 0, 1, 1, 1, 1, 1, v0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + texture.getWidth(), y + texture.getHeight(), 0, 1, 1, 1, 1, 1, v1).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        new Vertex(x, y, 0, 1, 1, 1, 1, 0, v0).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x, y + texture.getHeight(), 0, 1, 1, 1, 1, 0, v1).writeToBuffer(texturedQuadVBO.getMappedBuffer());
        new Vertex(x + texture.getWidth(), y + texture.getHeight(), 0, 1, 1, 1, 1, 1, v1).writeToBuffer(texturedQuadVBO.getMappedBuffer());

        texturedQuadVBO.unmap();
        VBODrawer.draw(gl3, textureShader, texturedQuadVBO, vboLayout, GL3.GL_TRIANGLES, 6);

        texturedQuadVBO.rewind();
        textureShader.end();
        gl3.glBindTexture(GL.GL_TEXTURE_2D, 0);
    }

}
