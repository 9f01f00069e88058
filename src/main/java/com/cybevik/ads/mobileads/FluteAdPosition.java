/*
 * Maps an element name to where that element goes in a native ad, as fastjson reads it from the
 * positions JSON.
 */
package com.cybevik.ads.mobileads;

import java.util.Map;

/**
 * Where a native ad's elements go, read from the ad positions JSON with fastjson.
 */
public class FluteAdPosition {
    /**
     * FSAdViewLayout looks up the keys icon, title, body and callToAction here; any other key is
     * not placed by it.
     */
    public Map<String, Position> positions;

    public Map<String, Position> getPositions() {
        return positions;
    }

    public static class Position {
        // dp within the canvas
        public float x, y, width, height;
        // canvas only: width / height, and its background colour
        public float scale;
        public String bgColor;
        // on a text element: "v" reflows its box, "h" fits its lines and gravity
        public String feedBack;
    }
}
