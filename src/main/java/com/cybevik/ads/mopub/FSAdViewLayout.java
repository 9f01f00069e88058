/*
 * Builds a native ad's layout from element positions in dp: setAdViewPosition converts a position
 * to pixels and adds the view. The feedback helpers collect the ids of texts marked "v" or "h",
 * and getTextLines wraps those texts word by word to their boxes' widths.
 * setAdsPositionFittingLines then resizes each wrapped text's box to its line count, shifts
 * everything below, and has place add the views and set the joined lines as text. The four
 * elements are always handled in ELEMENTS order, and each view can be placed only once.
 */
package com.cybevik.ads.mopub;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybevik.ads.mobileads.FluteAdPosition.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The native ad's layout, made in code. Its elements are placed by their positions (dp within the
 * canvas, which is centred in the ad box). A text whose position has feedBack "v" shows its
 * word-wrapped lines and its box grows or shrinks to them, moving what lies below; with "h" it
 * shows its lines in its box.
 */
public class FSAdViewLayout extends RelativeLayout {
    /**
     * This order decides the order of the joined feedback ids and the order in which height
     * changes are applied.
     */
    private static final String[] ELEMENTS = {"icon", "title", "body", "callToAction"};

    public TextView nativeAdTitle, nativeAdBody, nativeAdCallToActionT;
    public Button nativeAdCallToActionB;
    public ImageView nativeAdIcon, nativeAdImage, nativeAdLogo, nativeAdLabel;
    // set by the app: the call to action is a button, else a text and the whole layout is tapped
    public boolean isAdCallToActionButton;
    // child index of the cover image
    public int coverImageIndex;

    /**
     * The views are only created here; place adds them, so the layout is empty until then.
     */
    public FSAdViewLayout(Context context) {
        super(context);
        nativeAdTitle = new TextView(context);
        nativeAdBody = new TextView(context);
        nativeAdCallToActionT = new TextView(context);
        nativeAdCallToActionB = new Button(context);
        nativeAdIcon = new ImageView(context);
        nativeAdImage = new ImageView(context);
        nativeAdLogo = new ImageView(context);
        nativeAdLabel = new ImageView(context);
    }

    public void setAdViewPosition(View view, Position p, int paddingLeft, int paddingTop) {
        float density = getResources().getDisplayMetrics().density;
        // dp times density gives pixels: at density 2, a 60 dp wide box is 120 px.
        LayoutParams params = new LayoutParams((int) (p.width * density), (int) (p.height * density));
        // Half the padding is added to centre the canvas: x 10 dp at density 2 with paddingLeft 40
        // gives a margin of 20 + 20 = 40 px.
        params.leftMargin = (int) (p.x * density) + paddingLeft / 2;
        params.topMargin = (int) (p.y * density) + paddingTop / 2;
        // addView throws IllegalStateException for a child that already has a parent, so each
        // element can be placed once per layout.
        addView(view, params);
    }

    /**
     * Any key other than icon, title or callToAction maps to the body view.
     */
    private View element(String key) {
        if ("icon".equals(key)) {
            return nativeAdIcon;
        }
        if ("callToAction".equals(key)) {
            return isAdCallToActionButton ? nativeAdCallToActionB : nativeAdCallToActionT;
        }
        return "title".equals(key) ? nativeAdTitle : nativeAdBody;
    }

    private String getFeedBackIds(Map<String, Position> positions, String feedBack) {
        ArrayList<String> ids = new ArrayList<String>();
        for (String key : ELEMENTS) {
            // Elements with no position, or with a different or null feedBack, are left out.
            if (positions.get(key) != null && feedBack.equals(positions.get(key).feedBack)) {
                ids.add(key);
            }
        }
        // Ids are joined in ELEMENTS order, e.g. "title,body" when both are "v"; null when none
        // match, not an empty string.
        return ids.isEmpty() ? null : TextUtils.join(",", ids);
    }

    public String getVerticalFeedBackIds(Map<String, Position> positions) {
        return getFeedBackIds(positions, "v");
    }

    public String getHorizontalFeedBackIds(Map<String, Position> positions) {
        return getFeedBackIds(positions, "h");
    }

    /**
     * The title's horizontal gravity: centred when it fits on one line of its box.
     */
    public int getTitleGravity(Map<String, Position> positions, String title, float density) {
        Position p = positions.get("title");
        // Measured with the title view's paint against the box width in pixels: a 100 dp box at
        // density 2 fits a title up to 200 px wide. A missing position or title gives LEFT.
        boolean fits = p != null && title != null && nativeAdTitle.getPaint().measureText(title) <= p.width * density;
        return fits ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
    }

    /**
     * For each id, the lines of its text (the title for "title", the text for "body") wrapped at
     * its box's width.
     */
    public HashMap<String, ArrayList<String>> getTextLines(Map<String, Position> positions, String ids, String title,
        String text, float density) {
        HashMap<String, ArrayList<String>> lines = new HashMap<String, ArrayList<String>>();
        // ids must be non-null, so a null from the feedback helpers has to be checked by the
        // caller first.
        for (String id : ids.split(",")) {
            // Only title and body have text; other ids, such as icon or callToAction, are skipped.
            String value = "title".equals(id) ? title : "body".equals(id) ? text : null;
            if (value != null) {
                // Each text id needs a position, and its view must be a TextView, which excludes
                // nothing since both text ids map to TextViews.
                lines.put(id, wrap(value, ((TextView) element(id)).getPaint(), positions.get(id).width * density));
            }
        }
        return lines;
    }

    public HashMap<String, ArrayList<String>> getTitleLines(Map<String, Position> positions, String ids, String title,
        float density) {
        // The body's text is null here, so a "body" id adds no lines and only the title is
        // wrapped.
        return getTextLines(positions, ids, title, null, density);
    }

    /**
     * Greedy wrap: each word goes on the current line until adding it would exceed the width. "Buy
     * new shoes" where only "Buy new" fits gives ["Buy new", "shoes"].
     */
    private static ArrayList<String> wrap(String text, Paint paint, float width) {
        ArrayList<String> lines = new ArrayList<String>();
        String line = null;
        // Split on single spaces, so double spaces give empty words; a word wider than the box
        // still gets a line of its own.
        for (String word : text.split(" ")) {
            if (line != null && paint.measureText(line + " " + word) > width) {
                lines.add(line);
                line = null;
            }
            line = line == null ? word : line + " " + word;
        }
        // The last line is always added, so the result has at least one line; an empty text gives
        // [""].
        lines.add(line);
        return lines;
    }

    public void setAdsPosition(Map<String, Position> positions, int paddingLeft, int paddingTop, int gravityH) {
        // No lines, so no text is set and no box is resized; density is not used on this path.
        setAdsPositionWithLines(positions, paddingLeft, paddingTop, new HashMap<String, ArrayList<String>>(), gravityH, 0);
    }

    /**
     * Each text in lines gets a box of lines x its line height; elements at or below the old
     * bottom of that box move by the change. The given positions stay as they are.
     */
    public void setAdsPositionFittingLines(Map<String, Position> positions, int paddingLeft, int paddingTop,
        HashMap<String, ArrayList<String>> lines, float density) {
        // Copies, so the caller's positions are not changed; only x, y, width and height are
        // copied, and only for the four elements.
        Map<String, Position> moved = new HashMap<String, Position>();
        for (String key : ELEMENTS) {
            Position p = positions.get(key);
            if (p != null) {
                Position copy = new Position();
                copy.x = p.x;
                copy.y = p.y;
                copy.width = p.width;
                copy.height = p.height;
                moved.put(key, copy);
            }
        }
        for (String key : ELEMENTS) {
            if (lines.containsKey(key)) {
                Position box = moved.get(key);
                float bottom = box.y + box.height;
                // The new height in dp is lines times line height in px, divided by density. With
                // 3 lines of 40 px at density 2, that is 60 dp, so a 40 dp box changes by 20.
                float change = lines.get(key).size() * ((TextView) element(key)).getLineHeight() / density - box.height;
                box.height += change;
                for (Position p : moved.values()) {
                    // Boxes starting at or below the old bottom move by the change: a title at y
                    // 10 with height 40 has bottom 50, so a body at y 55 moves to 75. A negative
                    // change moves them up, and boxes starting above that bottom stay put.
                    if (p != box && p.y >= bottom) {
                        p.y += change;
                    }
                }
            }
        }
        // The title's gravity is not set on this path.
        place(moved, paddingLeft, paddingTop, lines);
    }

    public void setAdsPositionWithLines(Map<String, Position> positions, int paddingLeft, int paddingTop,
        HashMap<String, ArrayList<String>> lines, int gravityH, float density) {
        // Gravity is applied only to the title; density is not used.
        nativeAdTitle.setGravity(gravityH);
        place(positions, paddingLeft, paddingTop, lines);
    }

    private void place(Map<String, Position> positions, int paddingLeft, int paddingTop, HashMap<String, ArrayList<String>> lines) {
        // Elements without a position are not added to the layout at all.
        for (String key : ELEMENTS) {
            if (positions.get(key) != null) {
                setAdViewPosition(element(key), positions.get(key), paddingLeft, paddingTop);
            }
        }
        // Every key in lines must name a text element, since its view is cast to TextView; lines
        // are joined with newlines.
        for (String key : lines.keySet()) {
            ((TextView) element(key)).setText(TextUtils.join("\n", lines.get(key)));
        }
    }
}
