/*
 * Checks that DispMessage moves linearly from its start point to its end point over the animation
 * time and stops at the end once time runs out.
 */
package jp.belsatec.android.kottorin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DispMessageTest {

    @Test
    public void animeMovesFromItsStartToItsEndOverItsTime() {
        DispMessage message = new DispMessage();
        message.setAnime(0, 100, 200, 300, 1000);
        // After 500 of 1000 ms, x is midway from 0 to 200 and y midway from 100 to 300.
        assertTrue(message.proc(500));
        assertEquals(100f, message.x, 0.01f);
        assertEquals(200f, message.y, 0.01f);
        assertFalse(message.proc(600));
        assertEquals(200f, message.x, 0f);
        assertEquals(300f, message.y, 0f);
    }
}
