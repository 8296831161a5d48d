/*
 * String and int constants naming toy statuses and input events, plus a message code and the key
 * of its data payload.
 */
package com.taltato.ketchum;

public class GlyphToy {
    public static final String STATUS_PREPARE = "prepare";
    public static final String STATUS_START = "start";
    public static final String STATUS_END = "end";

    public static final String EVENT_CHANGE = "change";
    public static final String EVENT_ACTION_DOWN = "action_down";
    public static final String EVENT_ACTION_UP = "action_up";
    public static final String EVENT_AOD = "aod";

    public static final String MSG_GLYPH_TOY_DATA = "data";
    public static final int MSG_GLYPH_TOY = 1;
}
