/*
 * Exercises the layout's feedBack handling on the audience-network positions from TestAdServer. A
 * title long enough to wrap is laid out with feedBack "v", and the boxes around it are checked.
 * Then, with "h", only the title's gravity is checked. The positions map is changed in place
 * between the two parts.
 */
package com.cybevik.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.mobileads.FluteAdPosition.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FSAdViewLayoutTest {
    private static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void feedBackReflowsTheTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        Map<String, Position> positions = TestAdServer.positions().get("audience-network").getPositions();
        String longTitle = "A title far too long for one line of its box";
        // Adds " and more" until the measured width passes 180 dp at this density, so the title
        // cannot fit on one line whatever the font.
        while (layout.nativeAdTitle.getPaint().measureText(longTitle) <= 180 * density) {
            longTitle += " and more";
        }

        // "v": the title wraps, its box grows and the body below it moves; the icon beside it stays
        positions.get("title").feedBack = "v";
        String ids = layout.getVerticalFeedBackIds(positions);
        assertEquals("title", ids);
        layout.setAdsPositionFittingLines(positions, 0, 0, layout.getTextLines(positions, ids, longTitle, "Body", density), density);
        assertEquals(2, layout.nativeAdTitle.getText().toString().split("\n").length);
        // Expected height for two lines of text; the 1 px delta below allows for rounding.
        int titleHeight = 2 * layout.nativeAdTitle.getLineHeight();
        assertEquals(titleHeight, params(layout.nativeAdTitle).height, 1);
        // Body top is its 155 dp start, plus the title's new height, minus the 20 dp the title
        // had. For example, at density 1 with a 19 px line this gives 155 + 38 − 20 = 173.
        assertEquals((int) (155 * density) + titleHeight - (int) (20 * density), params(layout.nativeAdBody).topMargin, 1);
        assertEquals((int) (130 * density), params(layout.nativeAdIcon).topMargin);
        // The position's own height stays at 20; only the view's params change.
        assertEquals(20f, positions.get("title").height, 0);

        // "h": the title is centred only when it fits on one line
        positions.get("title").feedBack = "h";
        assertNull(layout.getVerticalFeedBackIds(positions));
        assertEquals("title", layout.getHorizontalFeedBackIds(positions));
        assertEquals(Gravity.CENTER_HORIZONTAL, layout.getTitleGravity(positions, "Short title", density));
        assertEquals(Gravity.LEFT, layout.getTitleGravity(positions, longTitle, density));
    }
}
