/*
 * Animatable holder for a position, rotation and scale, nothing more.
 */
package elrivik.effects;

import framer.Animatable;

public class Dazzle extends Animatable {
	double x;
	double y;
	double rotation;
	double scale;
}
