/*
 * Plain bean that SnakeYAML fills from the parameter file: one SVG path plus per-path rules whose
 * Low/High pairs bound the random draws made for each glyph band.
 */
package elrivik.effects;

import java.util.List;

public class BezierSegmentsParameters {
    public String svg;
    public List<PathParameters> pathParameters;
    public static class PathParameters {
        /**
         * Regular expression passed to composition.shapes to pick the shapes this rule animates.
         */
        public String pathRegex;
        public double offsetLow;
        public double offsetHigh;
        public double weightLow;
        public double weightHigh;
        public double gapLow;
        public double gapHigh;
        public double durationLow;
        public double durationHigh;
        public double lengthLow;
        public double lengthHigh;
        public double delayLow;
        public double delayHigh;
        public double jumpLow;
        public double jumpHigh;
        /**
         * Must name an Easing constant, since it is resolved with Easing.valueOf.
         */
        public String jumpEasing = "CubicInOut";
        public double columnsLow;
        public double columnsHigh;
        /**
         * With both bounds at 40, the column stagger is fixed at 40 per column.
         */
        public double predelayLow=40;
        public double predelayHigh=40;
        public double prejumpLow=0;
        public double prejumpHigh=0;
        public double growLow=0;
        public double growHigh=0;
        public double growDelayLow=0;
        public double growDelayHigh=0; 
    }
}
