/*
 * Checks MaitaModel's walk across a 240 distance over 40000 ms, its pushback and knock face on
 * hits, and that it falls asleep and stays put once hit points are gone.
 */
package jp.belsatec.android.kottorin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import jp.belsatec.android.kottorin.Consts.MaitaFaces;

public class MaitaModelTest {
    private MaitaModel mMaita;

    @Before
    public void setUp() {
        mMaita = new MaitaModel();
        mMaita.setInfo(320, 470, 76, 76, 0, 240, 240, 9);
        mMaita.setTime(40000);
    }

    /**
     * Builds a KotoriModel with just the attack power set, which is what these wasAttacked calls
     * use.
     */
    private static KotoriModel flier(int power) {
        KotoriModel flier = new KotoriModel();
        flier.attackPower = power;
        return flier;
    }

    @Test
    public void walksAtDistanceOverTimeAndArrivesOnlyPastTheEnd() {
        // Half of the 40000 ms covers half of the 240 distance, so x is 120.
        assertFalse(mMaita.move(20000));
        assertEquals(120f, mMaita.currentX, 0.01f);
        assertFalse(mMaita.move(20000));
        // Reaching exactly 40000 ms is not yet arrival; one more ms is.
        assertTrue(mMaita.move(1));
        assertEquals(240f, mMaita.currentX, 0f);
    }

    @Test
    public void hitsPushBackAndKnockUntilHitPointsRunOutThenItSleeps() {
        mMaita.move(20000);
        mMaita.wasAttacked(flier(600));
        // Pushback is 0.006 per attack point, so 600 moves it back 3.6 from 120.
        assertEquals(120f - 0.006f * 600, mMaita.currentX, 0.01f);
        assertEquals(30000 - 600, mMaita.currentHitPoint);
        assertEquals(MaitaFaces.KNOCK, mMaita.face);
        float knocked = mMaita.currentX;
        // The first move after a knock keeps the position and only restores the walking face; the
        // next move walks forward again.
        mMaita.move(1000);
        assertEquals("a knocked maita stands", knocked, mMaita.currentX, 0f);
        assertEquals(MaitaFaces.WALK01, mMaita.face);
        mMaita.move(1000);
        assertTrue(mMaita.currentX > knocked);

        // An overwhelming hit clamps x and hit points at 0 rather than going negative.
        mMaita.wasAttacked(flier(1000000));
        assertEquals(0f, mMaita.currentX, 0f);
        assertEquals(0, mMaita.currentHitPoint);
        assertTrue(mMaita.isSleeping);
        assertEquals(MaitaFaces.SLEEP01, mMaita.face);
        mMaita.move(10000);
        assertEquals(0f, mMaita.currentX, 0f);
    }
}
