package net.caltebex.rndr;

import java.util.HashMap;
import java.util.Map;

/**
 * Window and run settings read by SketchGL3.run.
 */
public class Configuration {

    /**
     * A width or height of -1 means fullscreen at the main monitor's resolution.
     */
    public int width = 1280;
    public int height = 720;

    public int left = 0;
    public int top = 0;

    public int fps = 60;

    public String title = "rndr";

    public boolean hideWindowDecorations = false;
    public boolean fullscreen = false;
    public boolean hideMouseCursor = false;

    /**
     * Logger name to java.util.logging level name.
     */
    public Map<String, String> logLevels = new HashMap<>();
}
