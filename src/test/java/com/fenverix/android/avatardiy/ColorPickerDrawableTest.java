/*
 * Draws a ColorPickerDrawable of one fixed colour into a 20x20 bitmap, then checks the fill at the
 * centre and the outline at the left edge for each state, and that setAlpha fades the fill.
 */
package com.fenverix.android.avatardiy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerDrawableTest {

    private static Bitmap draw(int state, int alpha) {
        ColorPickerDrawable swatch = new ColorPickerDrawable("#3366cc", state, 1f);
        swatch.setAlpha(alpha);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        swatch.setBounds(0, 0, 20, 20);
        swatch.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void fillsWithItsColorAtItsAlphaAndOutlinesByState() {
        Bitmap up = draw(ColorPickerDrawable.UP, 255);
        assertEquals(Color.parseColor("#3366cc"), up.getPixel(10, 10));
        // Pixel (0, 10) lies on the left edge, so it shows the outline: black when the swatch is
        // UP, orange when it is DOWN or FOCUSED.
        assertEquals(Color.BLACK, up.getPixel(0, 10));

        int orange = Color.parseColor("#ffae00");
        assertEquals(orange, draw(ColorPickerDrawable.DOWN, 255).getPixel(0, 10));
        assertEquals(orange, draw(ColorPickerDrawable.FOCUSED, 255).getPixel(0, 10));

        Bitmap faded = draw(ColorPickerDrawable.UP, 128);
        // A delta of 1 allows for rounding when alpha 128 is applied to the fill.
        assertEquals(128, Color.alpha(faded.getPixel(10, 10)), 1);
    }
}
