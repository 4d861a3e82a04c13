package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.belsatec.android.kottorin.Consts.GameMode;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> mMain;

    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
    }

    @Test
    public void splashLoadsEverythingAndOpensMainInDemo() throws Exception {
        mMain = App.start();
        MainActivity activity = mMain.get();
        assertEquals(GameMode.DEMO, App.model(activity).getGameMode());
    }
}
