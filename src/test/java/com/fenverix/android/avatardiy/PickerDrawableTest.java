/*
 * Draws PickerDrawable cells over plain green content and checks pixel colours. The content must
 * show through, the border colour must follow the state, and only the first cell of certain
 * categories may get the none mark.
 */
package com.fenverix.android.avatardiy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerDrawableTest {

    /**
     * Each colour is opaque and differs from every border colour checked, so a pixel equal to one
     * shows which layer was drawn there.
     */
    private static final int CONTENT = 0xff20a040;
    private static final int ELEMENT_DOWN = 0xff5b7fb5;
    private static final int NONE = 0xffd32f2f;

    /** Draws a non-hair cell on the 320x470 density 1 screen: 48 px, content inset by 1 px. */
    private static Bitmap draw(int state, boolean isFirst, String cateName) {
        PickerDrawable cell = new PickerDrawable(RuntimeEnvironment.getApplication(),
                new ColorDrawable(CONTENT), state, false, isFirst, false, cateName);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        cell.setBounds(0, 0, 48, 48);
        cell.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsGradientContentAndBorderByState() {
        // State 0 matches none of UP, DOWN or FOCUSED. It gives a gradient border that is lighter
        // at the top (#e5e8ef) than at the bottom (#d1d4db).
        Bitmap plain = draw(0, false, "");
        assertEquals(CONTENT, plain.getPixel(24, 24));
        assertEquals(Color.parseColor("#e5e8ef"), plain.getPixel(24, 0));
        assertEquals(Color.parseColor("#d1d4db"), plain.getPixel(24, 47));

        Bitmap up = draw(ColorPickerDrawable.UP, false, "");
        assertEquals(Color.parseColor("#8d98ac"), up.getPixel(24, 0));
        assertEquals(CONTENT, up.getPixel(24, 24));

        Bitmap down = draw(ColorPickerDrawable.DOWN, false, "");
        assertEquals(ELEMENT_DOWN, down.getPixel(24, 0));
        assertEquals(CONTENT, down.getPixel(24, 24));

        Bitmap focused = draw(ColorPickerDrawable.FOCUSED, false, "");
        assertEquals(Color.parseColor("#ffae00"), focused.getPixel(24, 2));
        assertEquals(CONTENT, focused.getPixel(24, 24));
    }

    @Test
    public void drawsNoneOverTheFirstCellOfCategoriesThatHaveIt() {
        for (String category : new String[] { "hair", "glasses", "mustache", "tattoo", "earring", "cap" }) {
            // These six categories draw the none mark over their first cell only; the second check
            // shows that any other cell keeps its content.
            assertEquals(category, NONE, draw(0, true, category).getPixel(24, 24));
            assertEquals(category, CONTENT, draw(0, false, category).getPixel(24, 24));
        }
        // eye has no none mark, even on its first cell.
        assertEquals(CONTENT, draw(0, true, "eye").getPixel(24, 24));
    }
}
