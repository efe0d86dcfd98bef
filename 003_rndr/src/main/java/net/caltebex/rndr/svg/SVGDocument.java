/*
 * Turns parsed SVG groups into a draw Composition, nesting a Batch for each inner group and adding
 * a shape for each path.
 */
package net.caltebex.rndr.svg;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.draw.Batch;
import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Node;
import net.caltebex.rndr.math.Transform;

public class SVGDocument {

  public List<Group> groups = new ArrayList<>();

  public Composition composition() {
    Composition composition = new Composition();
    for (Group group : groups) {
      // A top-level group's own transform is not applied; its children go straight into the root.
      composeGroup(composition.root, group);
    }

    return composition;
  }

  /**
   * node must be a Batch or the cast throws ClassCastException; elements that are neither Group
   * nor Path are skipped.
   */
  private void composeGroup(Node node, Group group) {
    for(Element element : group.elements) {
      if (element instanceof Group) {
        Batch b = new Batch();
        ((Batch) node).nodes.add(b);
        b.transform = new Transform(element.transform);
        composeGroup(b, (Group)element);
      }
      if (element instanceof Path) {
        ((Batch) node).nodes.add(((Path)element).shape());
      }
    }
  }
}
