/*
 * Holds one SVG path command, an op letter with its numeric operands, and reads operands back as
 * points either by chosen indices or as consecutive pairs.
 */
package net.caltebex.rndr.svg;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.math.Vector2;

public class Command {
  public char op;
  public List<Double> operands;

  public Command(char op, Double... operands) {
    this.operands = new ArrayList<>();
    this.op = op;
    for (Double operand : operands) {
      this.operands.add(operand);
    }
  }

  public Command() {
    this.operands = new ArrayList<>();
  }

  /**
   * An index of -1 yields zero for that axis; with operands [10, 20], vector(-1, 1) gives (0, 20).
   */
  public Vector2 vector(int i0, int i1) {
    double x = i0 == -1 ? 0 : operands.get(i0);
    double y = i1 == -1 ? 0 : operands.get(i1);
    return new Vector2(x, y);
  }

  /**
   * Pairs operands in order, and an odd count drops the last one, so 5 operands give 2 vectors.
   */
  public Vector2[] vectors() {
    Vector2[] result = new Vector2[operands.size()/2];
    for (int i = 0; i < result.length; i++) {
      result[i] = new Vector2(operands.get(i*2), operands.get(i*2+1));
    }
    return result;
  }

  @Override
  public String toString() {
    return "Command{" +
               "op='" + op + '\'' +
               ", operands=" + operands +
               '}';
  }
}
