/*
 * Checks that PopupClass keeps its RGB while the alpha byte drops over its display time, and that
 * it frees the message only after that time has passed.
 */
package jp.belsatec.android.kottorin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PopupClassTest {

    @Test
    public void popupStaysOpaqueThenFadesAndIsFreedAfterItsTime() {
        PopupClass popup = new PopupClass(0xff123456);
        popup.dispTime = 1000;
        popup.setMessage("+1000");
        popup.elapse(300);
        // Alpha reads 0xe0, 0x43 and 0x00 at 300, 700 and 1100 ms elapsed.
        assertEquals(0xe0123456, popup.color);
        popup.elapse(400);
        assertEquals(0x43123456, popup.color);
        popup.elapse(400);
        assertEquals(0x00123456, popup.color);
        assertEquals("+1000", popup.message);
        popup.elapse(1);
        assertNull(popup.message);
    }
}
