package net.caltebex.rndr.draw;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.math.Transform;

/**
 * A group of nodes. The transform maps the coordinates of its nodes into those of its parent.
 */
public class Batch extends Node {
    public List<Node> nodes = new ArrayList<>();
    public Transform transform = Transform.Identity;
}
