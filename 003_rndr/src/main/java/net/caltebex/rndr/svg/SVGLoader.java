package net.caltebex.rndr.svg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Transform;

/**
 * Reads the groups and paths of an SVG file. Other elements are skipped.
 */
public class SVGLoader {

    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern PATH_TOKEN = Pattern.compile("[A-Za-z]|" + NUMBER.pattern());
    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    /**
     * The root svg element becomes the single top-level group of the document, so its own
     * children, groups and paths alike, all end up in the composition. Fill and stroke are
     * inherited from groups; fill defaults to black and stroke to none.
     *
     * @param path a file system path
     */
    public static SVGDocument loadSVG(String path) throws IOException {
        org.w3c.dom.Document dom;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // The DTD named by a DOCTYPE line would otherwise be fetched over the network.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            dom = builder.parse(new File(path));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("could not parse " + path, e);
        }
        SVGDocument document = new SVGDocument();
        document.groups.add(group(dom.getDocumentElement(), Color.BLACK, null));
        return document;
    }

    private static Group group(org.w3c.dom.Element e, Color fill, Color stroke) {
        Group group = new Group();
        group.id = attribute(e, "id");
        group.name = group.id;
        group.transform = transform(attribute(e, "transform"));
        fill = color(e, "fill", fill);
        stroke = color(e, "stroke", stroke);

        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element child = (org.w3c.dom.Element) children.item(i);
            String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
            if (name.equals("g")) {
                group.elements.add(group(child, fill, stroke));
            } else if (name.equals("path")) {
                Path path = new Path();
                path.id = attribute(child, "id");
                path.transform = transform(attribute(child, "transform"));
                path.fill = color(child, "fill", fill);
                path.stroke = color(child, "stroke", stroke);
                path.commands = commands(attribute(child, "d"));
                group.elements.add(path);
            }
        }
        return group;
    }

    /**
     * The attribute value, or null when it is absent.
     */
    private static String attribute(org.w3c.dom.Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * The color set by the attribute or by the style property of that name, the style winning;
     * otherwise the inherited one. "none" gives null; a value that is not #rgb, #rrggbb or
     * rgb(r,g,b) gives black.
     */
    private static Color color(org.w3c.dom.Element e, String name, Color inherited) {
        String value = attribute(e, name);
        String style = attribute(e, "style");
        if (style != null) {
            for (String declaration : style.split(";")) {
                String[] pair = declaration.split(":", 2);
                if (pair.length == 2 && pair[0].trim().equals(name)) {
                    value = pair[1];
                }
            }
        }
        if (value == null || value.trim().equals("inherit")) {
            return inherited;
        }
        value = value.trim();
        if (value.equals("none")) {
            return null;
        }
        if (value.startsWith("#")) {
            String hex = value.substring(1);
            if (hex.length() == 3) {
                hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
            }
            if (hex.length() == 6) {
                int rgb = Integer.parseInt(hex, 16);
                return new Color((rgb >> 16 & 0xff) / 255.0, (rgb >> 8 & 0xff) / 255.0, (rgb & 0xff) / 255.0, 1);
            }
        }
        if (value.startsWith("rgb(")) {
            List<Double> c = numbers(value);
            if (c.size() == 3) {
                return new Color(c.get(0) / 255.0, c.get(1) / 255.0, c.get(2) / 255.0, 1);
            }
        }
        return Color.BLACK;
    }

    /**
     * The product of the translate, scale, rotate and matrix functions of the attribute, applied
     * right to left as SVG does. Other functions are skipped.
     */
    static Transform transform(String value) {
        Transform transform = Transform.Identity;
        if (value == null) {
            return transform;
        }
        Matcher m = TRANSFORM.matcher(value);
        while (m.find()) {
            List<Double> v = numbers(m.group(2));
            switch (m.group(1)) {
                case "translate":
                    transform = transform.translate(v.get(0), v.size() > 1 ? v.get(1) : 0);
                    break;
                case "scale":
                    transform = transform.scale(v.get(0), v.size() > 1 ? v.get(1) : v.get(0), 1);
                    break;
                case "rotate":
                    double radians = Math.toRadians(v.get(0));
                    if (v.size() == 3) {
                        transform = transform.translate(v.get(1), v.get(2)).rotateZ(radians).translate(-v.get(1), -v.get(2));
                    } else {
                        transform = transform.rotateZ(radians);
                    }
                    break;
                case "matrix":
                    transform = matrix(transform, v.get(0), v.get(1), v.get(2), v.get(3), v.get(4), v.get(5));
                    break;
                default:
                    break;
            }
        }
        return transform;
    }

    /**
     * Multiplies by the affine matrix x' = a x + c y + e, y' = b x + d y + f. Its linear part is
     * split into rotate(phi) scale(s1, s2) rotate(theta), the singular value decomposition.
     */
    private static Transform matrix(Transform transform, double a, double b, double c, double d, double e, double f) {
        double p = (a + d) / 2;
        double q = (a - d) / 2;
        double r = (b - c) / 2;
        double s = (b + c) / 2;
        double h = Math.hypot(p, r);
        double k = Math.hypot(q, s);
        double a1 = Math.atan2(r, p);
        double a2 = Math.atan2(s, q);
        return transform.translate(e, f)
                .rotateZ((a2 + a1) / 2)
                .scale(h + k, h - k, 1)
                .rotateZ((a1 - a2) / 2);
    }

    private static List<Double> numbers(String value) {
        List<Double> result = new ArrayList<>();
        Matcher m = NUMBER.matcher(value);
        while (m.find()) {
            result.add(Double.parseDouble(m.group()));
        }
        return result;
    }

    /**
     * Splits path data into one Command per drawn element: "L 1 2 3 4" gives two L commands, and
     * coordinate pairs after a move become lines.
     */
    static List<Command> commands(String d) {
        List<Command> result = new ArrayList<>();
        if (d == null) {
            return result;
        }
        char op = ' ';
        Command command = null;
        Matcher m = PATH_TOKEN.matcher(d);
        while (m.find()) {
            String token = m.group();
            if (Character.isLetter(token.charAt(0))) {
                op = token.charAt(0);
                command = new Command(op);
                result.add(command);
            } else if (command != null) {
                if (command.operands.size() == arity(command.op)) {
                    char next = op == 'M' ? 'L' : op == 'm' ? 'l' : op;
                    command = new Command(next);
                    result.add(command);
                }
                command.operands.add(Double.parseDouble(token));
            }
        }
        return result;
    }

    private static int arity(char op) {
        switch (Character.toUpperCase(op)) {
            case 'M':
            case 'L':
            case 'T':
                return 2;
            case 'H':
            case 'V':
                return 1;
            case 'S':
            case 'Q':
                return 4;
            case 'C':
                return 6;
            case 'A':
                return 7;
            default:
                return 0;
        }
    }
}
