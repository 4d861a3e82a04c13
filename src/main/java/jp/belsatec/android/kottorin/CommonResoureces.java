/*
 * Loads the app-wide sound effects and two fonts and holds them in one shared instance that is
 * built on first request. The constructor maps each GameSound to a raw resource. It loads every
 * resource into a SoundPool, stores the returned sound ID, and then builds both typefaces from
 * assets. Callers must use getInstance(Context) first, because the no-argument getInstance only
 * returns what that call built. soundPlay looks up the stored ID and plays it. release() frees the
 * pool and clears the shared instance, so the next getInstance(Context) rebuilds everything.
 */
package jp.belsatec.android.kottorin;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.util.HashMap;
import java.util.Map;

import jp.belsatec.android.kottorin.Consts.GameSound;

public class CommonResoureces implements OnLoadCompleteListener {

    /**
     * Context from the first getInstance(Context) call, kept for as long as the shared instance
     * lives; MainActivity passes the application context.
     */
    private Context mContext;
    private SoundPool mSoundPool;
    /**
     * Has one entry for every GameSound value, and soundPlay reads soundId from it without a null
     * check, so any new GameSound constant needs its own put below.
     */
    private Map<GameSound, SoundInfo> mSoundTable;
    private Typeface mTypefaceHiscore;
    private Typeface mTypefaceLabel;
    private static final String FONT_HISCORE = "fonts/VeraMono-Bold.ttf";
    private static final String FONT_LABEL = "fonts/PUSAB___.otf";


    /**
     * Shared instance; null before the first getInstance(Context) and again after release().
     */
    private static CommonResoureces mCommonResoureces;

    private CommonResoureces(Context context) {
        mContext = context;

        //サウンド情報作成
        mSoundTable = new HashMap<GameSound, SoundInfo>();
        mSoundTable.put(GameSound.GAME,         new SoundInfo(R.raw.game));
        mSoundTable.put(GameSound.START,        new SoundInfo(R.raw.start));
        mSoundTable.put(GameSound.GAME_OVER,    new SoundInfo(R.raw.gameover));
        mSoundTable.put(GameSound.STAGE_CLEAR,  new SoundInfo(R.raw.stageclear));
        mSoundTable.put(GameSound.NEXT_STAGE,   new SoundInfo(R.raw.nextstage));
        mSoundTable.put(GameSound.GET_HISCORE,  new SoundInfo(R.raw.gethiscore));

        mSoundTable.put(GameSound.DONTMOVE,     new SoundInfo(R.raw.dontmove));
        mSoundTable.put(GameSound.KOTTORIN,     new SoundInfo(R.raw.kottorin));
        mSoundTable.put(GameSound.PIPPI,        new SoundInfo(R.raw.pippi));
        mSoundTable.put(GameSound.CHAIN,        new SoundInfo(R.raw.chain));
        mSoundTable.put(GameSound.MULTIPLE,     new SoundInfo(R.raw.multiple));
        mSoundTable.put(GameSound.NYAN,         new SoundInfo(R.raw.nyan));
        mSoundTable.put(GameSound.NYAUNYAU,     new SoundInfo(R.raw.nyaunyau));
        mSoundTable.put(GameSound.NYAN_NYAN_NYAN, new SoundInfo(R.raw.nyannyannyan));
        // サウンド プールを最大5つまで同時再生で作成
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        mSoundPool.setOnLoadCompleteListener(this);
        // load returns the pool's sound ID at once while decoding continues asynchronously; play
        // needs that ID, not the resource ID.
        for (GameSound gs : mSoundTable.keySet()) {
            SoundInfo se = mSoundTable.get(gs);
            se.soundId = mSoundPool.load(mContext, se.resourceId, 1);
        }

        //フォント作成
        mTypefaceHiscore = Typeface.createFromAsset(context.getAssets(), FONT_HISCORE);
        mTypefaceLabel = Typeface.createFromAsset(context.getAssets(), FONT_LABEL);
    }

    /**
     * Builds the instance only on the first call; later calls ignore their context argument and
     * return the same object.
     */
    public static CommonResoureces getInstance(Context context) {
        if (mCommonResoureces == null) {
            mCommonResoureces = new CommonResoureces(context);
        }
        return mCommonResoureces;
    }

    public void release() {
        if (mCommonResoureces == null) {
            return;
        }

        // Nulling the pool turns later soundPlay calls into no-ops instead of calls on a released
        // pool.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        // Clearing the static reference makes the next getInstance(Context) build a fresh instance
        // and reload every sound.
        mCommonResoureces = null;
    }


    public Typeface getTypefaceHiscore() {
        return mTypefaceHiscore;
    }

    public Typeface getTypefaceLabel() {
        return mTypefaceLabel;
    }

    public SoundPool getSoundPool() {
        return mSoundPool;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }
    public void soundPlay(GameSound se) {
        if (mSoundPool == null) {
            return;
        }
        SoundInfo sentry = mSoundTable.get(se);
        // Plays at full left and right volume, priority 1, no loop (0) and normal rate (1.0).
        mSoundPool.play(sentry.soundId, 1f, 1f, 1, 0, 1.0f);
    }


    /**
     * Returns null until getInstance(Context) has run, and again after release().
     */
    public static CommonResoureces getInstance() {
        return mCommonResoureces;
    }

    /**
     * Pairs a raw resource ID with the SoundPool ID that the constructor's load loop fills in.
     */
    private class SoundInfo {
        int soundId;
        int resourceId;

        SoundInfo(int rId) {
            resourceId = rId;
        }
    }

}
