/*
 * Issues OpenGL draw calls for vertex data, either through a VAO that already holds its attribute
 * setup or through a VBO plus a VBOLayout that is applied just for one call. On the VBO path each
 * draw runs setup, then the draw, then a teardown that walks the same layout items to disable the
 * arrays setup enabled. The context decides whether setup uses GL2 fixed-function client arrays or
 * GL3 generic attributes. On GL3 the built-in gl_ names are translated to shader attribute names,
 * and attributes a shader lacks are reported once per attribute, layout and shader through a
 * static set shared by all calls.
 */
package net.caltebex.rndr.vbo;

import java.util.HashSet;
import java.util.Set;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL3;

import net.caltebex.rndr.shaders.Shader;

public class VBODrawer {


    /**
     * Shared by every GL3 setup call for the life of the class. Entries are only ever added, so
     * each combination prints at most once and the set grows with each distinct combination.
     */
    static Set<WarningInfo> issuedAttributeWarnings = new HashSet<>();

    /**
     * Draws a vao
     */
    public static void draw(GL3 gl, VAO vao, int primitive, int count) {
        // Binding the VAO supplies its stored attribute state, so no layout setup is needed here.
        // Unbinding afterwards keeps that state out of later draws. Vertices are read starting
        // from index 0.
        vao.bind();

        gl.glDrawArrays(primitive, 0, count);

        vao.unbind();
    }

    /**
     * Under OpenGL 2 the built-in attribute names go to fixed-function client arrays. Under OpenGL
     * 3 they are renamed to shader attributes. A context that reports both, such as a
     * compatibility profile, takes the OpenGL 2 path only. Only the OpenGL 2 path rejects a VBO
     * whose buffer is still mapped.
     */
    public static void draw(GL gl, Shader shader, VBO vbo, VBOLayout layout, int primitive, int count) {
        if(gl.isGL2()) {
            // Checked before binding, so a mapped buffer throws without changing any GL state.
            if (vbo.mappedBuffer != null) {
                throw new RuntimeException("VBO is still mapped");
            }
            vbo.bind();

            // The VBO is bound before setup because the pointer calls take item.offset as a byte
            // offset into the buffer bound at that moment.
            setupLayoutGL2(gl.getGL2(), layout, shader);

            gl.glDrawArrays(primitive, 0, count);

            // Teardown disables what setup enabled, so a following draw with a different layout
            // does not read arrays left enabled from this one.
            teardownLayoutGL2(gl.getGL2(), layout, shader);
        } else if(gl.isGL3()) {
            vbo.bind();

            setupLayoutGL3(gl.getGL3(), layout, shader);
            gl.glDrawArrays(primitive, 0, count);
            teardownLayoutGL3(gl.getGL3(),layout, shader);
        }
    }


    /**
     * Runs the GL3 layout path around glDrawArraysInstanced, drawing primitiveCount vertices for
     * each of instanceCount instances. Unlike draw, it binds no VBO itself, so the pointers refer
     * to whatever array buffer is bound when it is called. A context without GL3 throws.
     */
    public static void drawInstances(GL gl, Shader shader, VBO vbo, VBOLayout layout, int primitive, int primitiveCount, int instanceCount){
        if(gl.isGL3()) {
            GL3 gl3 = gl.getGL3();

            setupLayoutGL3(gl3, layout, shader);
            gl3.glDrawArraysInstanced(primitive, 0, primitiveCount, instanceCount);
            teardownLayoutGL3(gl3, layout, shader);
        } else {
            throw new RuntimeException("no GL3 context");
        }
    }

    /**
     * VAO form of instanced drawing: the VAO supplies the attribute state, and a context without
     * GL3 throws instead of falling back.
     */
    public static void drawInstances(GL gl, VAO vao, int primitive, int primitiveCount, int instanceCount){
        if(gl.isGL3()) {
            GL3 gl3 = gl.getGL3();
            vao.bind();
            gl3.glDrawArraysInstanced(primitive, 0, primitiveCount, instanceCount);
            vao.unbind();
        } else {
            throw new RuntimeException("no GL3 context");
        }
    }

    /**
     * Enables one generic vertex attribute for each layout item the shader reports. Each uses
     * stride layout.vertexSize and the item's byte offset, so interleaved attributes advance one
     * whole vertex at a time. An attribute the shader does not report (-1) is skipped, with a
     * console warning the first time.
     */
    static void setupLayoutGL3(GL3 gl, VBOLayout layout, Shader shader) {
        for(VBOItem item : layout.items) {
            String attribute = item.attribute;

            switch (item.attribute) {
                case "gl_MultiTexCoord0":
                case "gl_MultiTexCoord1":
                case "gl_MultiTexCoord2":
                case "gl_MultiTexCoord3":
                case "gl_MultiTexCoord4":
                case "gl_MultiTexCoord5":
                case "gl_MultiTexCoord6":
                case "gl_MultiTexCoord7":
                    // The unit is the last character of the name. For example, gl_MultiTexCoord3
                    // gives "3" and the shader attribute texCoord3. Only the names for units 0 to
                    // 7 reach this case.
                    int textureUnit = Integer.parseInt(item.attribute.substring(item.attribute.length() - 1));
                    attribute = "texCoord" + textureUnit;
                    break;
                case "gl_Normal":
                    attribute = "normal";
                    break;
                case "gl_Color":
                    attribute = "color";
                    break;
                case "gl_Vertex":
                    attribute = "position";
                    break;
            }

            // Custom names that match no case are looked up unchanged.
            int attributeIndex = shader.attributeIndex(attribute);
            if(attributeIndex != -1) {
                gl.glEnableVertexAttribArray(attributeIndex);
                // Values are passed without normalization.
                gl.glVertexAttribPointer(attributeIndex, item.count, item.type, false, layout.vertexSize, item.offset);
            } else {
                // The key uses the renamed attribute, so an item named gl_Normal and one named
                // normal share a single warning.
                WarningInfo wi = new WarningInfo(attribute, layout, shader);
                if(!issuedAttributeWarnings.contains(wi)) {
                    System.out.println("problem with attribute:" + attribute + " " + shader + " " + layout);
                    issuedAttributeWarnings.add(wi);
                }
            }
        }

    }

    /**
     * Built-in names are renamed as in setupLayoutGL3. Items whose attribute the shader does not
     * report are skipped.
     */
    static void teardownLayoutGL3(GL3 gl, VBOLayout layout, Shader shader) {
        for(VBOItem item : layout.items) {
            String attribute = item.attribute;
            // The renaming has to match setupLayoutGL3 exactly, otherwise an array enabled during
            // setup would stay enabled after the draw.
            switch (item.attribute) {
                case "gl_MultiTexCoord0":
                case "gl_MultiTexCoord1":
                case "gl_MultiTexCoord2":
                case "gl_MultiTexCoord3":
                case "gl_MultiTexCoord4":
                case "gl_MultiTexCoord5":
                case "gl_MultiTexCoord6":
                case "gl_MultiTexCoord7":
                    // Takes the same trailing digit as setup, kept as a string with no parse.
                    attribute = "texCoord" + item.attribute.substring(item.attribute.length() - 1);
                    break;
                case "gl_Normal":
                    attribute = "normal";
                    break;
                case "gl_Color":
                    attribute = "color";
                    break;
                case "gl_Vertex":
                    attribute = "position";
                    break;
            }
            int attributeIndex = shader.attributeIndex(attribute);
            if(attributeIndex != -1)
                gl.glDisableVertexAttribArray(attributeIndex);
        }
    }

    /**
     * Built-in names go to fixed-function client arrays. Any other name becomes a generic
     * attribute if the shader reports it, and is silently skipped if it does not. Every pointer
     * uses layout.vertexSize as its stride.
     */
    static void setupLayoutGL2(GL2 gl, VBOLayout layout, Shader shader) {
        for(VBOItem item : layout.items) {
            switch (item.attribute) {
                case "gl_MultiTexCoord0":
                case "gl_MultiTexCoord1":
                case "gl_MultiTexCoord2":
                case "gl_MultiTexCoord3":
                case "gl_MultiTexCoord4":
                case "gl_MultiTexCoord5":
                case "gl_MultiTexCoord6":
                case "gl_MultiTexCoord7":
                    int textureUnit = Integer.parseInt(item.attribute.substring(item.attribute.length() - 1));

                    // Texture coordinate arrays are kept per texture unit, so the unit is made
                    // client-active before enabling and pointing. For example, gl_MultiTexCoord2
                    // selects GL_TEXTURE0 + 2.
                    gl.glClientActiveTexture(GL2.GL_TEXTURE0 + textureUnit);
                    gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
                    gl.glTexCoordPointer(item.count, item.type, layout.vertexSize, item.offset);

                    // Resetting to unit 0 means later texture-coordinate client calls outside this
                    // case do not act on the unit chosen here.
                    gl.glClientActiveTexture(GL2.GL_TEXTURE0);

                    break;
                case "gl_Color":
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glColorPointer(item.count, item.type, layout.vertexSize, item.offset);
                    break;
                case "gl_Vertex":
                    gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
                    gl.glVertexPointer(item.count, item.type, layout.vertexSize, item.offset);
                    break;
                case "gl_Normal":
                    gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
                    // glNormalPointer takes no component count because normals always have three,
                    // so item.count is not used.
                    gl.glNormalPointer(item.type, layout.vertexSize, item.offset);
                    break;
                default:
                    int attributeIndex = shader.attributeIndex(item.attribute);
                    if(attributeIndex != -1) {
                        gl.glEnableVertexAttribArray(attributeIndex);
                        gl.glVertexAttribPointer(attributeIndex, item.count, item.type, false, layout.vertexSize, item.offset);
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors setupLayoutGL2 item by item, disabling each client array or generic attribute that
     * setup enabled. A custom attribute missing from the shader was never enabled, so it is
     * skipped.
     */
    static void teardownLayoutGL2(GL2 gl, VBOLayout layout, Shader shader) {
        for(VBOItem item : layout.items) {
            switch (item.attribute) {
                case "gl_MultiTexCoord0":
                case "gl_MultiTexCoord1":
                case "gl_MultiTexCoord2":
                case "gl_MultiTexCoord3":
                case "gl_MultiTexCoord4":
                case "gl_MultiTexCoord5":
                case "gl_MultiTexCoord6":
                case "gl_MultiTexCoord7":
                    int textureUnit = Integer.parseInt(item.attribute.substring(item.attribute.length() - 1));
                    // The unit is selected again because GL_TEXTURE_COORD_ARRAY is enabled and
                    // disabled per texture unit.
                    gl.glClientActiveTexture(GL2.GL_TEXTURE0 + textureUnit);
                    gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
                    gl.glClientActiveTexture(GL2.GL_TEXTURE0);
                    break;
                case "gl_Color":
                    gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
                    break;
                case "gl_Vertex":
                    gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
                    break;
                case "gl_Normal":
                    gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
                    break;
                default:
                    int attributeIndex = shader.attributeIndex(item.attribute);
                    if(attributeIndex != -1) {
                        gl.glDisableVertexAttribArray(attributeIndex);
                    }

                    break;
            }
        }
    }

    /**
     * Key for the one-time warning set, with equality and hash built from all three fields and
     * null allowed in each. VBOLayout keeps Object identity equality, so two separate layouts with
     * identical items count as different keys.
     */
    public static class WarningInfo {
        String attribute;
        VBOLayout layout;
        Shader shader;

        public WarningInfo(String attribute, VBOLayout layout, Shader shader) {
            this.attribute = attribute;
            this.layout = layout;
            this.shader = shader;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WarningInfo that = (WarningInfo) o;

            if (attribute != null ? !attribute.equals(that.attribute) : that.attribute != null) return false;
            if (layout != null ? !layout.equals(that.layout) : that.layout != null) return false;
            if (shader != null ? !shader.equals(that.shader) : that.shader != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the fields with the usual multiplier of 31, consistent with equals, so
            // equal keys hash alike in the HashSet.
            int result = attribute != null ? attribute.hashCode() : 0;
            result = 31 * result + (layout != null ? layout.hashCode() : 0);
            result = 31 * result + (shader != null ? shader.hashCode() : 0);
            return result;
        }
    }
}
