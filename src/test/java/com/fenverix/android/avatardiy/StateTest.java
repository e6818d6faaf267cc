/*
 * Checks that reset returns every transform field to identity (zero offsets and rotation, unit
 * scale, no flip) while leaving the name and the three indices untouched.
 */
package com.fenverix.android.avatardiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StateTest {

    @Test
    public void resetRestoresTheTransformAndKeepsNameAndIndices() {
        // The assertions below read the three numbers as category, element and colour index, in
        // that order.
        State state = new State("hair", 2, 5, 7);
        state.moveV = 12;
        state.rotate = 30f;
        state.scaleX = 1.5f;
        state.scaleY = 0.5f;
        state.spanH = 4f;
        state.flipH = true;

        state.reset();

        assertEquals(0, state.moveV);
        assertEquals(0f, state.rotate, 0f);
        assertEquals(1f, state.scaleX, 0f);
        assertEquals(1f, state.scaleY, 0f);
        assertEquals(0f, state.spanH, 0f);
        assertFalse(state.flipH);
        assertEquals("hair", state.name);
        assertEquals(2, state.categoryIdx);
        assertEquals(5, state.elementIdx);
        assertEquals(7, state.colorIdx);
    }
}
