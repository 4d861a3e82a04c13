/*
 * Hosts the game screen, an overlay menu frame and the background music. Touches on GameView go to
 * KotorinGameModel, except in DEMO mode, where a tap or the menu key shows or hides the menu
 * frame. The back key pops menu fragments and closes the frame, and in other modes it is
 * swallowed. Background music plays through a MediaPlayer that exists only between onResume and
 * onPause, and only while BGM is on. mNowBgm remembers the requested track so the music restarts
 * after a pause. Sound effects and the high-score dialog are triggered from model callbacks.
 */
package jp.belsatec.android.kottorin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.belsatec.android.kottorin.Consts.GameBgm;
import jp.belsatec.android.kottorin.Consts.GameMode;
import jp.belsatec.android.kottorin.Consts.GameSound;
import jp.belsatec.android.kottorin.fragments.AboutFragment;
import jp.belsatec.android.kottorin.fragments.GetHiscoreDialogFramgen;
import jp.belsatec.android.kottorin.fragments.MainMenuFragment;
import jp.belsatec.android.kottorin.fragments.SettingsFragment;
import jp.belsatec.android.kottorin.managers.RankingManager;
import jp.belsatec.android.kottorin.models.KotorinGameModel;
import jp.belsatec.android.kottorin.view.GameView;

public class MainActivity extends FragmentActivity
    implements GameView.OnResizeListner, GameView.OnGameEndListner,
    OnTouchListener, KotorinGameModel.OnHiscoreListner,
    OnPreparedListener, OnInfoListener, OnCompletionListener {
    //BGM再生
    private MediaPlayer mMediaPlayer;


    private GameView mGameView;
    private KotorinGameModel mKotorinGameModel;
    private ViewGroup mMenuFrame;
    private MainMenuFragment mMainMenuFragment;
    private SettingsFragment mSettingsFragment;
    private AboutFragment mAboutFragment;
    /**
     * Track last passed to bgmPlay; bgmStop leaves it unchanged, so bgmStart can restart the same
     * track after a pause.
     */
    private Consts.GameBgm mNowBgm = Consts.GameBgm.NOTHING;

    private SharedPreferences mPreferences;
    /**
     * BGM on/off switch, read from preferences with a default of true and written back by
     * setBgmFlag.
     */
    private boolean mBgmOn;
    public static final String TAG = "MainActivity";
    private static final boolean LOCAL_LOGV = false;

    private CommonResoureces mCommonResoureces;
    private RankingManager mRankingManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = getSharedPreferences(Consts.PREF_KEY, Context.MODE_PRIVATE);
        mBgmOn = mPreferences.getBoolean(Consts.PREF_BGM, true);

        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Volume keys then adjust the music stream, which both the SoundPool and the MediaPlayer
        // use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mCommonResoureces = CommonResoureces.getInstance(getApplicationContext());


        mKotorinGameModel = new KotorinGameModel();
        mKotorinGameModel.setOnHiscoreListner(this);
        mKotorinGameModel.setGameMode(Consts.GameMode.IDLE);

        mMainMenuFragment = new MainMenuFragment();
        mSettingsFragment = new SettingsFragment();
        mAboutFragment = new AboutFragment();

        mGameView = findViewById(R.id.gameView);
        mGameView.setModel(mKotorinGameModel);
        mGameView.setOnTouchListener(this);
        mGameView.setOnResizeListner(this);
        mGameView.setOnGameEndListner(this);
        mMenuFrame = findViewById(R.id.MainLayout);
        // The first menu is not added to the back stack, so back() at the menu root finds an empty
        // stack and hides the frame instead of popping.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.MainFrame, mMainMenuFragment,
                mMainMenuFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        // The menu frame starts hidden; menuProc shows it in DEMO mode.
        mMenuFrame.setVisibility(View.GONE);
        mRankingManager = RankingManager.getInstance();
        mCommonResoureces.soundPlay(GameSound.KOTTORIN);
    }

    /**
     * Adds the change to the back stack so back() can pop back to the previous menu; returns false
     * only for a null fragment.
     */
    public boolean replaceFragment(Fragment fragment) {
        if (fragment == null) { return false; }
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.MainFrame, fragment,
                fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResize() {
        // Every branch is currently empty, so a resize changes nothing in any mode.
        switch(mKotorinGameModel.getGameMode()) {
            case IDLE: {
                break;
            }
            case GAMEING :{
                break;
            }
            case GAME_OVER: {
                break;
            }
            default: {

            }
        }
    }

    @Override
    protected void onPause() {
        mGameView.onPause();
        // Stopping releases the player, so no MediaPlayer exists while the activity is paused.
        bgmStop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameView.onResume();
        // Rebuilds the player released in onPause.
        bgmStart();
    }


    /**
     * Creates a fresh player, then replays the remembered track. mNowBgm is cleared first because
     * bgmPlay ignores a request equal to mNowBgm. Example: paused in GAMEING gives mNowBgm =
     * GAMEING, reset to NOTHING, then bgmPlay(GAMEING) reloads the track.
     */
    private void bgmStart() {
        if (!mBgmOn) {
            return;
        }
        // BGMの音楽データを生成
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        if (mNowBgm != GameBgm.NOTHING) {
            GameBgm gb = mNowBgm;
            mNowBgm = GameBgm.NOTHING;
            bgmPlay(gb);
        }
    }

    /**
     * Leaves mNowBgm untouched so the track can resume later.
     */
    private void bgmStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /************************************
     * 操作
     ***********************************/

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only handles touches on the game view; other views fall through as not consumed.
        if (v.getId() != R.id.gameView) {
            return false;
        }
        // In DEMO mode every event is consumed, but only ACTION_UP toggles the menu, so one tap
        // toggles it once rather than on both down and up.
        if (mKotorinGameModel.getGameMode() == GameMode.DEMO) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                menuProc();
            }
            return true;
        }

        return mKotorinGameModel.onTouch(event);
    }

    /**
     * Starts a game and hides any open menu.
     */
    public void clickGameStart() {
        mKotorinGameModel.setGameMode(GameMode.GAME_START);
        mMenuFrame.setVisibility(View.GONE);
    }



    @Override
    public void onGameEnd() {
        //ゲーム終了時の呼び出し
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKotorinGameModel.setGameMode(GameMode.DEMO);

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);

        // A long press of the menu key is reported as handled; the menu itself toggles in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.isLongPress()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onGetHiscore(int hiScore, int hiRanking ) {
        //ハイスコア獲得
        mCommonResoureces.soundPlay(GameSound.GET_HISCORE);

        // Shows the high-score dialog with the score and rank from the model; the jingle above is
        // played first.
        GetHiscoreDialogFramgen ghdf = new GetHiscoreDialogFramgen();
        ghdf.setParam( hiScore,  hiRanking);
        ghdf.show(getSupportFragmentManager(), ghdf.getTag());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the looping track that doPlay set up, once the player reports it is prepared.
        mMediaPlayer.start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Returning false marks info events as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    public void bgmPlay(GameBgm gb) {
        // Skips reloading when the requested track is already the current one.
        if (gb == mNowBgm) {  //同じBGMが指定された場合は何もしない
            return;
        }
        // With no player (BGM off or activity paused) the request is dropped, and mNowBgm is not
        // updated, so the track is not remembered.
        if (mMediaPlayer == null) {
            return;
        }

        String assetFileName = null;

        // mNowBgm is recorded and the player reset before the switch, so NOTHING leaves the player
        // reset and silent with mNowBgm = NOTHING.
        mNowBgm = gb;
        mMediaPlayer.reset();
        switch (gb) {
            case NOTHING: {
                return;
            }
            case DEMO: {
                assetFileName = "tanosi07.mid";
                break;
            }
            case GAMEING: {
                assetFileName = "tanosi09.mid";
                break;
            }
            case ENDING: {
                assetFileName = "sabisi01.mid";
                break;
            }

        }
        doPlay(assetFileName);
    }

    /**
     * Plays the named asset in a loop. Any failure to open or prepare it is caught and ignored,
     * which leaves the music silent.
     */
    private void doPlay(String assetFileName) {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);

        try {
            // Assets are stored inside the package file, so the descriptor is passed with its
            // start offset and length, and it may be closed once setDataSource returns.
            AssetFileDescriptor afd = getAssets().openFd(assetFileName);
            mMediaPlayer.setDataSource(
                    afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
        } catch (Exception e) {
        }
    }

    public void changeSettingsFragment() {
        replaceFragment(mSettingsFragment);
    }

    public void changeAboutFragment() {
        replaceFragment(mAboutFragment);
    }

    /**
     * メソッド名:
     *
     * 機能概要：戻り値:メニューがバックされたならばtrue,何もされていないならばfalse
     *
     * @return true:バックされた、false バックされていない
     */
    public boolean back() {
        // Returns false when the menu is already hidden. Otherwise it pops a Settings or About
        // page if one is stacked, or hides the frame when at the menu root, and returns true.
        if (mMenuFrame.getVisibility() == View.GONE) {
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }else {
            mMenuFrame.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Outside DEMO the back key is swallowed. In DEMO it closes menu layers first, and only
        // with the menu already hidden does the default handling run.
        if (mKotorinGameModel.getGameMode() == GameMode.DEMO) {
            if (back()) {
                return;
            }
        } else {
            return;
        }

        super.onBackPressed();
    }

    public boolean getBgmFlag() {
        return mBgmOn;
    }

    /**
     * Applies the switch at once by starting or releasing the player, then saves it; commit writes
     * synchronously.
     */
    public void setBgmFlag(boolean bgmOn) {
        mBgmOn = bgmOn;
        if (bgmOn) {
            bgmStart();
        } else {
            bgmStop();
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(Consts.PREF_BGM, mBgmOn);
        editor.commit();
    }

    public void scoreReset() {
        // Clears the stored rankings and the model's score data.
        mRankingManager.dataReset();
        mKotorinGameModel.scoreReset();

    }
    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu key release shows or hides the menu, and it is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuProc();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void menuProc() {
        // The menu is available only in DEMO mode. It opens when hidden, and when shown, back()
        // steps out one level.
        if (mKotorinGameModel.getGameMode() != GameMode.DEMO) {
            return;
        }

        if (mMenuFrame.getVisibility() == View.GONE) {
            mMenuFrame.setVisibility(View.VISIBLE);
        } else {
            back();
        }
    }
}
