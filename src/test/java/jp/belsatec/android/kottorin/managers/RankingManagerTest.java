/*
 * Drives the shared RankingManager singleton against a Robolectric-backed SQLite database through
 * one sequence: filling ten slots, rejecting a low score, tie placement, eviction of the last
 * entry, and reset.
 */
package jp.belsatec.android.kottorin.managers;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belsatec.android.kottorin.database.KottorinDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RankingManagerTest {

    @Test
    public void keepsTheTopTenRejectsLowerScoresAndRanksTiesNewestFirst() {
        SQLiteDatabase db = new KottorinDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        RankingManager ranking = RankingManager.getInstance();
        ranking.setDb(db);
        // The manager is a shared instance, so clearing first keeps earlier rows from changing the
        // ranks below.
        ranking.dataReset();
        for (int i = 1; i <= 10; i++) {
            // Each score beats all earlier ones, so each lands at rank 1.
            assertEquals(1, ranking.addScore(i * 100, 1, i));
        }
        // With ten entries, 50 is below the tenth score of 100, so -1 means rejected.
        assertEquals(-1, ranking.addScore(50, 1, 11));
        assertEquals(10, ranking.getList().size());

        assertEquals("a tie with the tenth goes above it", 10, ranking.addScore(100, 2, 12));
        assertEquals(12, ranking.getList().getLast().date);
        // 550 falls below the five scores from 1000 to 600, so it ranks 6th and pushes out the
        // tied 100.
        assertEquals(6, ranking.addScore(550, 3, 13));
        assertEquals(10, ranking.getList().size());
        assertEquals(200, ranking.getList().getLast().point);

        ranking.dataReset();
        assertEquals(0, ranking.getList().size());
        assertEquals(1, ranking.addScore(10, 1, 14));
    }
}
