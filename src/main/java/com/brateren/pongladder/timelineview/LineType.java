package com.brateren.pongladder.timelineview;

/**
 * Describe the attribute of the current line.
 */
public class LineType {
    // The default
    public static final int NORMAL = 0;
    // The beginning of the timeline
    public static final int BEGIN = 1;
    // The end of the timeline
    public static final int END = 2;
    // This is the only point on the timeline
    public static final int ONLYONE = 3;
}
