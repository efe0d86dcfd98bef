/*
 * Turns one line of text at a time into a cloud of rotating sprites laid along the outlines of its
 * glyphs, and draws them through a PathDazzleDrawer. initDazzles picks a text by index, rolls
 * random rotation, scale, speed and drawer pattern values, and samples every glyph segment into
 * Dazzle instances placed with a wrapping cursor. next advances the index and rebuilds. Because
 * the outer list is cleared before each build, it holds a single dazzle list after construction
 * and after every next.
 */
package elrivik.effects;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.font.vector.FontVectorMap;
import net.caltebex.rndr.font.vector.FontVectorMapBuilder;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;

public class PathDazzler {
    PathDazzleDrawer drawer;
    GL3 gl3;
    List<List<Dazzle>> dazzles = new ArrayList<>();
    FontVectorMap vectorFont;
    int index = -1;
    String[] texts = new String[]{
            "Man, smell those trees!",
            "Smell those Douglas firs.",
            "What's down there?",
            "- An old logging road.",
            "The only access is five miles back at the Packard mill.",
            "I told Doc Hayward his daughter was OK.",
            "My fault, Harry."
    };

    public PathDazzler(GL3 gl3) {
        this.gl3 = gl3;
        drawer = new PathDazzleDrawer(gl3);
        vectorFont = FontVectorMapBuilder.buildFontMapFromFile("data/fonts/bill-hair.ttf", 180);
        index = 0;
        initDazzles(index);
    }

    public void initDazzles(int index) {
        // The index wraps over the seven texts, so index 8 selects the second one.
        String text = texts[index % texts.length];
        dazzles.clear();

        int pointsPerSegment = 20;
        int idx = 0;
        // This local list shadows the field; it is appended to the cleared field at the end.
        List<Dazzle> dazzles = new ArrayList<>();
        // Random values drawn once per text: rot, xrot and yrot fall in [0, 0.03), scale in [20,
        // 40) and speed in [1, 4).
        double rot = Math.random() * 0.03;
        double scale = Math.random() * 20.0 + 20.0;
        double speed = Math.random() * 3.0 + 1.0;
        double xrot = Math.random() * 0.03;
        double yrot = Math.random() * 0.03;
        drawer.patternFrequency = ((int) (6 + Math.random() * 2)) * 2 * Math.PI;
        // smoothing lands in [1.25, 5.25), and the product of two random numbers favours the low
        // end.
        drawer.smoothing = 1.25 + Math.random() * Math.random() * 4.0;

        int line = 0;
        Vector2 cursor = new Vector2(200.0, 0);
        for (char c : text.toCharArray()) {
            for(Shape shape : vectorFont.characters.get(c).composition.shapes(".*")) {
                for (Contour contour : shape) {
                    for (Segment segment : contour) {

                        for (int i = 0; i < pointsPerSegment; i++) {
                            // Samples t = 0, 0.05 and so on up to 0.95, twenty points per segment;
                            // t = 1 itself is never sampled.
                            Vector2 position = segment.position(i * (1.0 / pointsPerSegment));
                            Dazzle dazzle = new Dazzle();
                            dazzle.x = position.x + 20 + cursor.x;
                            dazzle.y = position.y + cursor.y + 180.0;
                            // The starting angle grows with the running index and with position,
                            // so neighbouring sprites start at slightly different rotations.
                            dazzle.rotation = idx * rot + position.x * xrot + position.y * yrot;
                            dazzle.scale = scale;

                            // Each dazzle carries its own rotation animation, which
                            // PathDazzleDrawer.draw advances through updateAnimation.
                            dazzle.add("rotation", Math.PI * 2.0 * speed, 10000).complete();

                            dazzles.add(dazzle);
                            idx++;
                        }
                    }
                }
            }
            // The cursor advances by the glyph width plus half the sprite scale, for example 15
            // extra units when scale is 30.
            cursor.x += vectorFont.characters.get(c).width + scale / 2.0;
            // wrap to an indented new line
            if (cursor.x > 1080.0) {
                line++;
                cursor.x = 200 +  100 * line;
                cursor.y += 180.0;
            }
        }

        this.dazzles.add(dazzles);
    }

    public void next() {
        index++;
        initDazzles(index);
    }

    public void draw(Matrix44 projection, Matrix44 view, double time, double intensity) {
        // Depth testing is turned off here and is not re-enabled by this method.
        gl3.glDisable(GL.GL_DEPTH_TEST);
        for (List<Dazzle> dazzles : this.dazzles) {
            drawer.draw(projection, view, dazzles, intensity);
        }
    }


}
