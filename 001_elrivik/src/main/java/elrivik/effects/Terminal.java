/*
 * Renders a fixed block of dashed terminal-style text that starts scrambled, settles into readable
 * form and shows occasional random glitches. Each draw computes a character offset from the time
 * and shifts every line's characters by it through shift. It then writes 42 lines into a 640×720
 * box with a new Writer, using the size-14 image font loaded with the object.
 */
package elrivik.effects;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.DrawerGL3;
import net.caltebex.rndr.font.image.FontImageMap;
import net.caltebex.rndr.font.image.FontImageMapManager;
import net.caltebex.rndr.font.vector.FontVectorMap;
import net.caltebex.rndr.font.vector.FontVectorMapManager;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.text.Writer;

public class Terminal {
    GL3 gl3;
    FontImageMap font = FontImageMapManager.fontMap("data/fonts/SourceCodePro-Medium.ttf", 14);
    FontVectorMap vfont = FontVectorMapManager.fontMap("data/fonts/SourceCodePro-Medium.ttf", 14);

    public Terminal(GL3 gl3) {
        this.gl3 = gl3;
    }

    // shifts every character of the input by the given offset
    public String shift(int offset, String input) {
        StringBuilder sb = new StringBuilder();
        for(char c : input.toCharArray()) {
            // Adds the offset to each UTF-16 code unit. With offset 30, a '-' (45) becomes 'K'
            // (75), and offset 0 returns the text unchanged.
            sb.append((char)(c + offset));
        }
        return sb.toString();
    }

    public void draw(DrawerGL3 drawer, Matrix44 ortho, double time) {
        // The offset falls linearly from 30 at time 0 to 0 at time 1 and stays at 0 after that;
        // time 0.5 gives 15.
        int offset = Math.max(0,(int) (30 - time * 30));
        if (Math.random() < 0.05) {
            // About one call in twenty adds a glitch of up to 29. The compound assignment
            // truncates, so 0 + 17.8 becomes 17.
            offset += Math.random() * 30;
        }
        Writer writer = new Writer(gl3);
        writer.fill(new Color(71/255.0, 165/255.0, 188/255.0, 1.0).shade(1.5));
        writer.projection(ortho);
        writer.modelView(Matrix44.Identity);
        writer.font(font);

        writer.box(640/2.0, 0, 640, 720);
        writer.gaplessNewLine();
        writer.text(shift(offset, "---GREY OTTER--------------------------------------------------------")).newLine();
        writer.text(shift(offset, "---THE NONSTOP ALASKA EXPERIENCE-------------------------------------")).newLine();
        writer.text(shift(offset, "---------------------------------------------------------------------")).newLine();
        writer.text(shift(offset, "---MAY 2014----------------------------------------------------------")).newLine();
        writer.text(shift(offset, "---------------------------------------------------------------------")).newLine();
        writer.text(shift(offset, "---ALAN Q. MOSS------FLIGHT CAPTAIN----------------------------------")).newLine();
        writer.text(shift(offset, "---------------------------------------------------------------------")).newLine();
        writer.text(shift(offset, "---MAX FIELDS--------CO-PILOT----------------------------------------")).newLine();
        writer.text(shift(offset, "---OSCAR WREN--------INTERCOM OPERATOR-------------------------------")).newLine();
        writer.text(shift(offset, "---TOBY MARLOW-------SENIOR STEWARD----------------------------------")).newLine();
        writer.text(shift(offset, "---SIMON KETTERBY----GROUND CONTROL----------------------------------")).newLine();

        // The 31 filler lines bring the block to 42 lines.
        for(int k = 0; k < 31; k ++) {
            writer.text(shift(offset, "---------------------------------------------------------------------")).newLine();
        }
    }
}
