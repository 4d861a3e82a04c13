/*
 * Runs a falling-block match-three game on an 8×8 grid of KotoriModel cells, and holds its mode
 * state machine, score, touch handling and a per-frame DispInfo snapshot for drawing. setSize must
 * run first, because screenConstruction derives every pixel position and font size and then enters
 * DEMO mode. After that, each frame calls gameProcess for mode logic and timers, moveProc for cell
 * and flyer animation, and getDispInfo for rendering. Matched or reshuffled cells are removed in
 * doPurge: columns shift down, the top cell refills, and removed cells enter a fixed pool
 * (mFlyKotori) where flyMove steers them at mMaitaInfo to score points. The grid, the pool,
 * mAnimating and mMatrixMoveIsOn are shared by these paths, which is why many methods are
 * synchronized on this instance.
 */
package jp.belsatec.android.kottorin.models;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.Random;

import jp.belsatec.android.kottorin.CommonResoureces;
import jp.belsatec.android.kottorin.Consts;
import jp.belsatec.android.kottorin.datas.ScoreInfo;
import jp.belsatec.android.kottorin.managers.ImageManager;
import jp.belsatec.android.kottorin.managers.RankingManager;
import jp.belsatec.android.kottorin.models.KotoriModel.AnimeMode;
import jp.belsatec.android.kottorin.models.KotoriModel.FlyPhase;

public class KotorinGameModel {

  /**
   * Labels for the ten ranking rows built in gameInit_Demo, which indexes this array by row, so
   * DispInfo.rankingRank may hold no more than ten entries.
   */
  private static final String RANKSTR[] = {
      " 1st",
      " 2nd",
      " 3rd",
      " 4th",
      " 5th",
      " 6th",
      " 7th",
      " 8th",
      " 9th",
      "10th"
  };
  
  private static final boolean LOCAL_LOGV = false;
  private static final String TAG = "KotorinGameModel";

  private static final String SCORE_LABEL = "SCORE %d";
  private static final String STAGE_LABEL = "STAGE %d";

  /**
   * Attack power given to a normal flyer in Flyaway; weak flyers get a tenth (60), and a hit adds
   * attackPower / 10 to the score, so 60 or 6 points.
   */
  private static final int    ATTACK_POWER = 600;
  /**
   * Milliseconds for one swap, and the per-removed-cell step that doPurge adds to fall animations;
   * a refused swap uses twice this for its out-and-back rotation.
   */
  private static final int    MOVE_ANIME_TIME = 200;
  private static final int    FACE_CHANGE_TIME = 400;
  private static final int    POPUP_DISPTIME = 3000;  // 3秒
  /**
   * Time spent in both GAME_OVER and STAGE_CLEAR before the next mode starts.
   */
  private static final long   GAME_OVER_STAGE_TIME = 5 * 1000;
  private static final int    OPENING_SLEEP_TIME = 1000;
  private static final int    OPENING_WAKE_TIME = 1000;
  private static final int    OPENING_GRAD_TIME = 1000;
  private static final int    OPENING_MOVE1_TIME = 400;
  private static final int    OPENING_MOVE2_TIME = 400;

  // マトリクスのサイズ
  public static final int H_COLMUNS = 8;
  /**
   * Grid rows; together with H_COLMUNS this sizes mKotoriInfoMatrix[V_LINES][H_COLMUNS]. Row index
   * 0 is the bottom row on screen (see getMatrixLocate), so "up" means a larger row index.
   */
  public static final int V_LINES   = 8;
  
  private    int   mKotoriMatrixVoffset   = 0;
  private    int   mKotoriMatrixHoffset   = 0;
  /**
   * Shared by every random choice here: piece kinds, spins, face timers, flyer vectors and the
   * demo sound.
   */
  private    Random mRandom = new Random();
  /**
   * Optional listener; when null, sounds are skipped and onTouch never starts a swap, because the
   * swap branch requires a non-null callback.
   */
  private    Callback mCallback = null;
  private    int   hpBarOffsetY, hpBarOffsetX;
  /**
   * Steps of the stage-opening animation, advanced in order by gameProcess_Opening on fixed
   * timers.
   */
  private static enum OPENING_PHASE {
    SLEEP,
    WAKE,
    GRAD,
    MOVE1,
    MOVE2;
  }
  /**
   * Grid coordinates as produced by pixelToLocate, with -1 in either field meaning outside the
   * grid.
   */
  private class MatrixIndex {
    int x;
    int y;
  }
  /**
   * mTouchedIndex is the cell under the finger at ACTION_DOWN and is reset to -1 on up or cancel;
   * mTargetIndex is the cell under the current move position.
   */
  private MatrixIndex mTargetIndex =  new MatrixIndex();
  private MatrixIndex mTouchedIndex = new MatrixIndex();
  
  /**
   * Pixel top-left corner of a grid cell, filled by getMatrixLocate.
   */
  private class MatrixLocate {
    float pxX;
    float pxY;
  }
  
  private    int   mCellWidth;               // セルサイズ（幅）
  private    int   mCellHeight;              // セルサイズ（高さ）
  
  private int   mWidth;                   // Ｘ座標最大値
  private int   mHeight;                  // Ｙ座標最大値
  private int   mStageLocateX;            // ステージ表示位置（Ｘ座標）
  private int   mStageLocateY;            // ステージ表示位置（Ｙ座標）
  private int   mPointLocateX;            // 得点表示位置（Ｘ座標）
  private int   mPointLocateY;            // 得点表示位置（Ｙ座標）
  private float mScoreRankingX;           // ランキング名表示位置（Ｘ座標）
  private float mScoreRankingY;           // ランキング数値表示位置（Ｙ座標）
  private float mScoreRankingGap;         // 改行間隔
  
  private float mTouchLocateX;            // タッチ位置（Ｘ座標）ピクセル指定
  private float mTouchLocateY;            // タッチ位置（Ｙ座標）
  private float mTouchStartLocateX;       // タッチ位置（Ｘ座標）ピクセル指定
  private float mTouchStartLocateY;       // タッチ位置（Ｙ座標）
  
  private int   mVirticalGap;             // 縦方向の余白
  
  /**
   * Base flyer step and falling speed in pixels per frame; set to mWidth / 32 in
   * screenConstruction (for example, 22 for a 720-pixel-wide screen).
   */
  private float  mFlyDistance;                 // 飛び立っていけるピクセル数
  
  /**
   * Fixed pool of mFlyingMax reusable flyers; a slot is free when its purge flag is true, and
   * mFlyingCount tracks the slots in use.
   */
  private KotoriModel[] mFlyKotori;			  // 飛び立っていけるものたち
  private int    mFlyingCount = 0;
  private int    mFlyingMax = 128;
  /**
   * Temporary slot used by checkExchange to exchange the data of two grid models through three
   * copy calls.
   */
  KotoriModel mExWork = new KotoriModel();  // 入れ替え用ワーク
  /**
   * Reset at the start of each moveProc and set again by matrix movement, by live flyers and by
   * the per-mode process methods; exposed through isAnimating.
   */
  private boolean mAnimating;             // アニメーション中フラグ
  /**
   * True while grid cells are animating; moveProc keeps calling matrixMove until that reports no
   * cell still moving.
   */
  private boolean mMatrixMoveIsOn;
  /**
   * Set when GAMEING begins and cleared by moveProc when the initial board drop finishes; while
   * set, onTouch ignores input and Maita only animates its face.
   */
  private boolean mGameOpeningMove;
  
  /**
   * Once set, attacking flyers go straight to SATISFY without hitting Maita or scoring.
   */
  private boolean mIsGameOver;             // ゲームオーバーフラグ
  private OPENING_PHASE mOpeningPhase;	    // オープニングフェイズ
  /**
   * Per-mode timer, zeroed by changeGameMode and by some phase changes, then accumulated by the
   * gameProcess_* methods.
   */
  private long mElapsedTime;              // 時間カウンタ
  
  /**
   * Tells whether the cell at (x, y) lies in a run of at least three same-kind cells, counting
   * both axes separately. Each axis walks outward from the cell until the kind changes. For
   * example, kinds R,R,_ below and R above in a column count 1 (self) + 1 below + 1 above = 3, so
   * the result is true. The cell itself is counted in the first loop of each axis.
   */
  private boolean movedCheck(int x, int y) {
    KotoriKind target = mKotoriInfoMatrix[y][x].kotoriKind;
    int  sameCount = 0;
    
    // 縦
    for(int yp = y; yp >= 0; yp--) {
      if(target == mKotoriInfoMatrix[yp][x].kotoriKind) {
        sameCount++;
      } else {
        break;
      }
    }
    // Continues upward from the row just above, so the starting cell is not counted twice.
    for(int yp = y + 1; yp < mKotoriInfoMatrix.length; yp++) {
      if(target == mKotoriInfoMatrix[yp][x].kotoriKind) {
        sameCount++;
      } else {
        break;
      }
    }
    // A vertical run is enough; the horizontal count is only reached when this fails.
    if(sameCount >= 3) {
      return true;
    }
    
    // 横
    sameCount = 0;
    for(int xp = x; xp >=0; xp--) {
      if(target == mKotoriInfoMatrix[y][xp].kotoriKind) {
        sameCount++;
      } else {
        break;
      }
    }
    for(int xp = x + 1; xp < mKotoriInfoMatrix[0].length; xp++) {
      if(target == mKotoriInfoMatrix[y][xp].kotoriKind) {
        sameCount++;
      } else {
        break;
      }
    }
    if(sameCount >= 3) {
      return true;
    }
    
    return false;
  }
  
  /**
   * Tries every orthogonal swap for every non-purged cell and records which directions would form
   * a run in the actUp/actDown/actLeft/actRight flags, which checkExchange reads later. Each trial
   * swaps only kotoriKind, tests both moved cells with movedCheck, and swaps back, so the board is
   * left unchanged. Returns true if any swap anywhere would match, false when the board is stuck.
   */
  private synchronized boolean checkCanMove() {
    boolean b = false;
    for(int y = 0; y < mKotoriInfoMatrix.length; y++) {
      for(int x = 0; x < mKotoriInfoMatrix[y].length; x++) {
        KotoriModel work = mKotoriInfoMatrix[y][x];
        work.actUp = false;
        work.actDown = false;
        work.actLeft = false;
        work.actRight = false;
        // Purged cells keep all four flags false because of the reset above.
        if(work.purge) {
          continue;
        }
        
        // Row y - 1 is the row below on screen, so success here sets actDown.
        if(y > 0) {
          KotoriKind k = mKotoriInfoMatrix[y - 1][x].kotoriKind;
          mKotoriInfoMatrix[y - 1][x].kotoriKind = mKotoriInfoMatrix[y][x].kotoriKind;
          mKotoriInfoMatrix[y][x].kotoriKind = k;
          // Both cells are tested because either the moved piece or the displaced neighbour can
          // complete a run.
          if(movedCheck(x, y) || movedCheck(x, y - 1)) {
            work.actDown = true;
            b = true;
          }
          // Restores the two kinds before the next direction is tried; without this, later trials
          // would test a board that has already been altered.
          mKotoriInfoMatrix[y][x].kotoriKind = mKotoriInfoMatrix[y - 1][x].kotoriKind;
          mKotoriInfoMatrix[y - 1][x].kotoriKind = k;
        }
        
        if(y < mKotoriInfoMatrix.length - 1) {
          KotoriKind k = mKotoriInfoMatrix[y + 1][x].kotoriKind;
          mKotoriInfoMatrix[y + 1][x].kotoriKind = mKotoriInfoMatrix[y][x].kotoriKind;
          mKotoriInfoMatrix[y][x].kotoriKind = k;
          if(movedCheck(x, y) || movedCheck(x, y + 1)) {
            work.actUp = true;
            b = true;
          }
          mKotoriInfoMatrix[y][x].kotoriKind = mKotoriInfoMatrix[y + 1][x].kotoriKind;
          mKotoriInfoMatrix[y + 1][x].kotoriKind = k;
        }
        
        if(x > 0) {
          KotoriKind k = mKotoriInfoMatrix[y][x - 1].kotoriKind;
          mKotoriInfoMatrix[y][x - 1].kotoriKind = mKotoriInfoMatrix[y][x].kotoriKind;
          mKotoriInfoMatrix[y][x].kotoriKind = k;
          if(movedCheck(x, y) || movedCheck(x - 1, y)) {
            work.actLeft = true;
            b = true;
          }
          mKotoriInfoMatrix[y][x].kotoriKind = mKotoriInfoMatrix[y][x - 1].kotoriKind;
          mKotoriInfoMatrix[y][x - 1].kotoriKind = k;
        }
        
        if(x < mKotoriInfoMatrix[y].length - 1) {
          KotoriKind k = mKotoriInfoMatrix[y][x + 1].kotoriKind;
          mKotoriInfoMatrix[y][x + 1].kotoriKind = mKotoriInfoMatrix[y][x].kotoriKind;
          mKotoriInfoMatrix[y][x].kotoriKind = k;
          if(movedCheck(x, y) || movedCheck(x + 1, y)) {
            work.actRight = true;
            b = true;
          }
          mKotoriInfoMatrix[y][x].kotoriKind = mKotoriInfoMatrix[y][x + 1].kotoriKind;
          mKotoriInfoMatrix[y][x + 1].kotoriKind = k;
        }
      }
    }
    
    return b;
  }
  
  /**
   * Sets the drawn position of an animating cell from its start (animePos), its target
   * (originalPos) and the fraction of time elapsed. With total 200 and remaining 50, percent is
   * 0.75, so MOVE/FLY place the cell three quarters of the way from animePos to originalPos.
   */
  private  void calcPos(KotoriModel work) {
    // A zero or negative total means no animation; the cell snaps to its target, which also avoids
    // dividing by zero below.
    if(work.animeTotalTime <= 0) {
      work.currentPosX = work.originalPosX;
      work.currentPosY = work.originalPosY;
      return;
    }
    
    float percent = (float)(work.animeTotalTime - work.animeRemainingTime) / work.animeTotalTime;
    float MX = work.originalPosX - work.animePosX;
    float MY = work.originalPosY - work.animePosY;
    float T;
    switch(work.animeMode) {
    case MOVE:
    case FLY:
      work.currentPosX = work.animePosX + MX * percent;
    work.currentPosY = work.animePosY + MY * percent;
    break;
    
    // ROTATE goes out and back: T rises 0→1 over the first half and falls back to 0, moving the
    // cell from its own spot toward the partner's and home again. At percent 0.75, T = 1.5 becomes
    // 0.5, so the cell is halfway back.
    case ROTATE:
      T = percent * 2;
    if(T > 1) {
      T = 2 - T;
    }
    work.currentPosX = work.originalPosX - MX * T;
    work.currentPosY = work.originalPosY - MY * T;
    break;
    
    default:
      work.currentPosX = work.originalPosX;
      work.currentPosY = work.originalPosY;
      break;
    }
    
  }
  
  public int getCellWidth() {
    return mCellWidth;
  }
  
  public int getCellHeight() {
    return mCellHeight;
  }
  
  public boolean isAnimating() {
    return mAnimating;
  }
  
  /**
   * Converts a grid index to its pixel corner with row 0 at the bottom. With Voffset 100 and cell
   * height 50, row 0 gives pxY = 100 + (8 - 0 - 1) * 50 = 450 and row 7 gives 100. Callers also
   * pass rows at or above V_LINES to get start points above the visible grid.
   */
  private void getMatrixLocate(int x, int y, MatrixLocate dstLocate) {
    dstLocate.pxY = mKotoriMatrixVoffset + (mKotoriInfoMatrix.length - y - 1) * mCellHeight;
    dstLocate.pxX = mKotoriMatrixHoffset + x * mCellWidth;
  }
  
  /**
   * Inverse of getMatrixLocate: divides the pixel offsets by the cell size, flips the row so row 0
   * is at the bottom, and marks out-of-range axes with -1. Pixel y 460 with Voffset 100 and height
   * 50 gives (360 / 50) = 7, then 8 - 7 - 1 = 0.
   */
  private void pixelToLocate(float x, float y, MatrixIndex dstIndex) {
    int  iy = (int) ((y - mKotoriMatrixVoffset) / mCellHeight);
    int  ix = (int) ((x - mKotoriMatrixHoffset) / mCellWidth);
    iy = mKotoriInfoMatrix.length - iy - 1;
    ix = (ix < 0 || ix >= mKotoriInfoMatrix[0].length)? -1: ix;
    iy = (iy < 0 || iy >= mKotoriInfoMatrix.length)? -1: iy;
    
    dstIndex.x = ix;
    dstIndex.y = iy;
  }
  
  /**
   * Turns a finger drag into a swap request. The cell under ACTION_DOWN is remembered, and the
   * first move into a different cell calls checkExchange. mTouchedIndex is not updated on a
   * successful swap, so later moves still compare against the original cell, and checkExchange
   * refuses further swaps while either cell is animating. Always returns false, leaving the event
   * unconsumed.
   */
  public boolean onTouch(MotionEvent event) {
    if(mGameMode != Consts.GameMode.GAMEING) {
      return false;
    }
    
    // During the opening drop, cells are still falling into place, so input is ignored.
    if(mGameOpeningMove) {
      return false;
    }
    
    int action = event.getAction();
    switch(action) {
    case MotionEvent.ACTION_DOWN:
      mTouchLocateX = event.getX();
    mTouchStartLocateX = mTouchLocateX;
    mTouchLocateY = event.getY();
    mTouchStartLocateY = mTouchLocateY;
    // The raw pixel position is kept as well, because checkMatrix places score popups at
    // mTouchLocateX/Y.
    pixelToLocate(mTouchStartLocateX, mTouchStartLocateY, mTouchedIndex);
    break;
    
    case MotionEvent.ACTION_MOVE:
      mTouchLocateX = event.getX();
    mTouchLocateY = event.getY();
    pixelToLocate(mTouchLocateX, mTouchLocateY, mTargetIndex);
    // Diagonal or distant targets are passed on too; checkExchange rejects them.
    if((mTouchedIndex.x != mTargetIndex.x || mTouchedIndex.y != mTargetIndex.y) && mCallback != null) {
      boolean result = checkExchange(mTouchedIndex, mTargetIndex);
      if(result) {
        // 入れ替え発生、アニメーション開始
        mAnimating = true;
        mMatrixMoveIsOn = true;
        mCallback.onAnimeStart();
      }
    }
    break;
    
    // Resetting to -1 makes checkExchange refuse any move until a new ACTION_DOWN.
    case MotionEvent.ACTION_UP:
      mTouchedIndex.x = -1;
    mTouchedIndex.y = -1;
    break;
    
    case MotionEvent.ACTION_OUTSIDE:
    case MotionEvent.ACTION_CANCEL:
      mTouchedIndex.x = -1;
    mTouchedIndex.y = -1;
    break;
    }
    
    return false;
  }
  
  // onTouchイベント中
  private boolean checkExchange(MatrixIndex from, MatrixIndex to) {
    // -1 means a point fell outside the grid.
    if(to.x == -1 || to.y == -1 || from.x == -1 || from.y == -1) {
      return false;
    }
    
    int dir;
    
    int dx = to.x - from.x;
    int dy = to.y - from.y;
    
    // dx and dy must be one of (±1, 0) or (0, ±1); dy -1 is the row below on screen, hence
    // DIR_DOWN.
    switch(dx) {
    case -1:		// ←
    if(dy != 0) {
      return false;
    } else {
      dir = Consts.DIR_LEFT;
    }
    break;
    
    case 0:
      if(dy == -1) {		// ↓
        dir = Consts.DIR_DOWN;
      } else if(dy == 1) {	// ↑
        dir = Consts.DIR_UP;
      } else {
        return false;
      }
      break;
      
    case 1:			// →
    if(dy != 0) {
      return false;
    } else {
      dir = Consts.DIR_RIGHT;
    }
    break;
    
    default:
      return false;
    }
    
    KotoriModel fromModel = mKotoriInfoMatrix[to.y][to.x];
    KotoriModel toModel = mKotoriInfoMatrix[from.y][from.x];
    
    // A cell still moving from an earlier swap or fall cannot be swapped again.
    if(fromModel.animeMode != AnimeMode.NONE) {
      return false;
    }
    if(toModel.animeMode != AnimeMode.NONE) {
      return false;
    }
    
    boolean b;
    fromModel.isTouched = false;
    toModel.isTouched = true;
    
    switch(dir) {
    case Consts.DIR_UP:		// ↑
      b = toModel.actUp;
      break;
    case Consts.DIR_DOWN:		// ↓
      b = toModel.actDown;
      break;
    case Consts.DIR_LEFT:		// ←
      b = toModel.actLeft;
      break;
    case Consts.DIR_RIGHT:		// →
    default:
      b = toModel.actRight;
      break;
    }
    
    long aniTime;
    // setStartPos records where each model is drawn now, before the exchange, so the animation
    // runs from the old spot to the new one.
    if(b) {
      aniTime = MOVE_ANIME_TIME;
    fromModel.animeMode = AnimeMode.MOVE;
    toModel.animeMode = AnimeMode.MOVE;
    fromModel.setStartPos();
    toModel.setStartPos();
    
    mExWork.copy(fromModel);
    fromModel.copy(toModel);
    toModel.copy(mExWork);
    } else {
      // A refused move animates each cell toward the other's original spot and back, using the
      // ROTATE path in calcPos.
      aniTime = MOVE_ANIME_TIME * 2;
      // アニメーションに回転をくわえる
      fromModel.animeMode = AnimeMode.ROTATE;
      toModel.animeMode = AnimeMode.ROTATE;
      fromModel.setAnimePos(toModel.originalPosX, toModel.originalPosY);
      toModel.setAnimePos(fromModel.originalPosX, fromModel.originalPosY);
      sound(Consts.GameSound.PIPPI);
    }
    
    fromModel.animeTotalTime = aniTime;
    fromModel.animeRemainingTime = aniTime;
    toModel.animeTotalTime = aniTime;
    toModel.animeRemainingTime = aniTime;
    
    return true;
  }
  
  /**
   * Advances all animating grid cells by one frame and returns true while any is still moving.
   * FALL cells drop mFlyDistance / 4 pixels per call regardless of elapsed time, and become
   * NOTHING once below mHeight. Timed modes are positioned by calcPos until their remaining time
   * runs out, then snap to originalPos with mode NONE.
   */
  private boolean matrixMove(long elapsedTime) {
    boolean result = false;
    for(int y = 0; y < mKotoriInfoMatrix.length; y++) {
      for(int x = 0; x < mKotoriInfoMatrix[y].length; x++) {
        KotoriModel work = mKotoriInfoMatrix[y][x];
        if(work.kotoriKind == null || work.kotoriKind == KotoriKind.NOTHING) {
          continue;
        }
        
        if(work.animeMode == AnimeMode.NONE) {
          continue;
        }
        
        // FALL is used only after game over (setGameOverMatrix); it keeps returning true until
        // every falling cell has left the screen.
        if(work.animeMode == AnimeMode.FALL) {
          if(work.currentPosY > mHeight) {
            work.animeMode = AnimeMode.NONE;
            work.kotoriKind = KotoriKind.NOTHING;
          }
          work.currentPosY += mFlyDistance / 4;
          work.rotate();
          result = true;
          continue;
        } 
        
        // The time is decremented after positioning, so a cell whose remaining time reaches
        // exactly 0 gets one more frame at its final snapped position.
        if(work.animeRemainingTime > 0) {
          result = true;
          calcPos(work);
          work.angle += mRandom.nextInt(20);
          work.angle %= 360;
        } else {
          work.animeMode = AnimeMode.NONE;
          work.currentPosX = work.originalPosX;
          work.currentPosY = work.originalPosY;
        }
        work.animeRemainingTime -= elapsedTime;
      } // x
    } // y
    return result;
  }
  
  /**
   * Advances each live flyer by one frame. A flyer leaving the screen by more than one cell is
   * returned to the pool. The phase follows flyTime: FLUFFY until fluffyTime, WAIT until
   * flyWaitTime, then ATTACK toward Maita; a hit turns it to SATISFY, which sticks until it drifts
   * off screen. During STAGE_CLEAR every flyer is forced to FLUFFY, so nothing attacks.
   */
  private void flyMove(long elapsedTime) {
    // The mFlyingCount guard stops the scan early only when no flyers are left.
    for(int i=0; i < mFlyKotori.length && mFlyingCount > 0; i++) {
      if(mFlyKotori[i].purge) {
        continue;
      }
      KotoriModel work =  mFlyKotori[i];
      // The left and top edges allow a full cell beyond 0 so flyers can slide out of view before
      // being removed.
      if(work.currentPosX < -mCellWidth || work.currentPosY < -mCellHeight 
          || work.currentPosX > mWidth  || work.currentPosY > mHeight) {
        FlyPurge(work);
        continue;
      }
      
      mAnimating = true;
      work.flyTime += elapsedTime;
      
      if(mGameMode == Consts.GameMode.STAGE_CLEAR) {
        work.flyPhase = FlyPhase.FLUFFY;
      } else if(work.flyPhase != FlyPhase.SATISFY) {
        if(work.flyTime > work.flyWaitTime) {
          work.flyPhase = FlyPhase.ATTACK;
        } else if(work.flyTime > work.fluffyTime) {
          work.flyPhase = FlyPhase.WAIT;
        } else {
          work.flyPhase = FlyPhase.FLUFFY;
        }
      }
          
          switch(work.flyPhase) {
          case FLUFFY:	// ふわふわ
            work.rotate();
            
        work.currentPosX += work.xvec;
        // Bounces off the left, right and bottom edges; there is no bounce at the top, so an
        // upward drift eventually exits through the off-screen check.
        if(work.currentPosX < 0 || work.currentPosX > mWidth) {
          work.xvec *= -1;
          work.currentPosX += work.xvec;
        }
        work.currentPosY += work.yvec;
        if(work.currentPosY > mHeight) {
          work.yvec *= -1;
          work.currentPosY += work.yvec;
        }
        work.face = Consts.KotoriFaces.SMILE;
        break;
        
          case SATISFY:	// 満足
            work.currentPosX += work.xvec;
            work.currentPosY += work.yvec;
        work.face = Consts.KotoriFaces.SMILE;
        work.rotate();
        break;
        
          case WAIT:	// 玉溜め
            work.rotate();
            // Shrinks by 5% per frame until at or below 1; from the 1.5 set in Flyaway this takes
            // eight frames (1.5 × 0.95⁸ ≈ 0.995).
            if(work.expansion > 1) {
              work.expansion *= 0.95;
            }
            work.face = Consts.KotoriFaces.WAIT;
            break;
            
          case ATTACK:	// アタック
            work.expansion = 1;
            work.rotate();
            
        // 距離差分
        float diffX = mMaitaInfo.currentX - work.currentPosX;
        float diffY = mMaitaInfo.currentY - work.currentPosY;
        // マイタンへのベクトル
        float z = mFlyDistance + mRandom.nextInt((int) mFlyDistance);
        // The step is split across the axes in proportion to the L1 distance, so |vx| + |vy| is
        // about z. With z 15, diffX 30 and diffY −10: t = 40, vx = (int)11.25 = 11, vy =
        // (int)−3.75 = −3.
        float t = Math.abs(diffX) + Math.abs(diffY);
        int vx = (int) (z * diffX / t);
        int vy = (int) (z * diffY / t);
        // A zero vertical step is replaced by −1, so the flyer never stalls vertically; this also
        // covers t = 0, where the float divisions give NaN and the casts give 0.
        if(vy == 0) {
          vy = -1;
        }
        
        work.currentPosX += vx;
        work.currentPosY += vy;
        work.face = Consts.KotoriFaces.CRISP;
        
        // あたったら満足モードに
        if(!mIsGameOver) {
          // The hitbox is the flyer's cell-sized box against Maita's rectangle shrunk inside
          // collisionCheck.
          if(collisionCheck(work, this.mCellWidth, this.mCellHeight,
              this.mMaitaInfo.currentX, this.mMaitaInfo.currentY , this.mMaitaInfo.width,  this.mMaitaInfo.height)) {
            work.flyPhase = FlyPhase.SATISFY;
            mMaitaInfo.wasAttacked(work);
            // Normal flyers add 60 points and weak ones 6.
            mPoint = mPoint + work.attackPower / 10;
            sound(Consts.GameSound.NYAN);
          }
        } else {
          work.flyPhase = FlyPhase.SATISFY;
        }
        
        break;
        
          default:
            
        } // switch
    } // for( flyingKotori[] 
  } // func
  
  /**
   * Marks every grid cell as purged and runs the animated purge with weak flyers, so the whole
   * board flies away and refills from above. Used both for a stuck board and for stage clear.
   */
  private void dontMove() {
    for (int y=0; y < mKotoriInfoMatrix.length; y++) {
      for (int x=0; x < mKotoriInfoMatrix[y].length; x++) {
        mKotoriInfoMatrix[y][x].purge = true;
      } // y
    } // x

    doPurge(true, true);
  }
  
  private void sound(Consts.GameSound gameSound) {
    if(mCallback != null) {
      mCallback.doSound(gameSound);
    }
  }
  
  /**
   * The purge check makes a second call for the same slot harmless, so mFlyingCount is decremented
   * only once per slot.
   */
  private synchronized void FlyPurge(KotoriModel info) {
    if(!mFlyKotori[info.index].purge) {
      mFlyKotori[info.index].purge = true;
      mFlyingCount--;
    }
  }
  
  /**
   * Launches a removed grid cell into the first free pool slot, starting at the cell's position
   * with a random direction of length mFlyDistance (sin² + cos² = 1). If the pool is full, the
   * call returns and the cell simply does not fly; the grid refills regardless.
   */
  private synchronized void Flyaway(KotoriModel item, boolean weakFly) {
    
    if(mFlyingCount >= mFlyingMax) {
      return;
    }
    
    int i;
    for(i=0; i < mFlyKotori.length; i++) {
      if(mFlyKotori[i].purge) {
        break;
      }
    }
    if(i >= mFlyKotori.length) {
      return;
    }
    
    // The slot is filled from the grid model before its own flight fields are reset below.
    mFlyKotori[i].copy(item);
    mFlyKotori[i].setOriginalPos(item);
    mFlyKotori[i].setStartPos();
    mFlyKotori[i].purge = false;
    mFlyKotori[i].animeMode = AnimeMode.FLY;
    
    int r = mRandom.nextInt(360);
    mFlyKotori[i].xvec = (float) (mFlyDistance * Math.sin(r));
    mFlyKotori[i].yvec = (float) (mFlyDistance * Math.cos(r));
    mFlyKotori[i].face = Consts.KotoriFaces.SMILE;
    mFlyKotori[i].expansion = 1.5f;
    mFlyKotori[i].flyTime = 0;
    mFlyKotori[i].flyPhase = FlyPhase.FLUFFY;
    // weakFly is true for stuck-board and stage-clear purges, so those flyers score a tenth as
    // much.
    mFlyKotori[i].attackPower = weakFly ? ATTACK_POWER / 10: ATTACK_POWER;
    mFlyKotori[i].twirlAngle = mRandom.nextInt(40) - 20;
    
    mFlyingCount++;
  }
  
  /**
   * Axis-aligned overlap between the flyer's box (objWidth × objHeight at its current position)
   * and the rectangle inset on every side by a fifth of its width; both axes use the width-based
   * inset. For a rectangle at (100, 50), 200 × 150: w = 40, and the inner box spans x 140–260 and
   * y 90–160.
   */
  private boolean collisionCheck(KotoriModel fromCircle, float objWidth, float objHeight,
      float fromRect_x, float fromRect_y, float rectWidth, float rectHeight) {
    float fx = fromCircle.currentPosX;
    float fy = fromCircle.currentPosY;
    float w  = rectWidth / 5f;
    boolean b = true;
    
    fromRect_x += w;
    fromRect_y += w;
    
    b = b && fromRect_x <= fx + objWidth;
    b = b && fx <= fromRect_x + (rectWidth - w - w);
    b = b && fromRect_y <= fy + objHeight;
    b = b && fy <= fromRect_y + (rectHeight - w - w);
    
    return b;
  }
  
  /**
   * Removes every purged cell. Each column is compacted downward from row 0 and a random new cell
   * is placed at the top for each removal. With aniFlag, removed cells first become flyers, and
   * each shifted cell animates for k × 200 ms after the k-th removal in its column. The refill
   * starts k rows above the grid, so two removals in a column drop the second new cell from two
   * rows up over 400 ms. smallFly is passed through to Flyaway as weakFly.
   */
  private synchronized void doPurge(boolean aniFlag, boolean smallFly) {
    long total = 0;
    int aniCnt = 0;
    long aniStep;
    if(aniFlag) {
      aniStep = MOVE_ANIME_TIME;
    } else {
      aniStep = 0;
    }
    
    MatrixLocate locate = new MatrixLocate();
    // setStartPos runs on every cell before any shifting, so each animation begins from where the
    // cell is drawn now.
    for(int x=0; x < mKotoriInfoMatrix[0].length; x++) {
      for(int y=0; y < mKotoriInfoMatrix.length; y++) {
        mKotoriInfoMatrix[y][x].setStartPos();
        if(aniFlag && mKotoriInfoMatrix[y][x].purge) {
          this.Flyaway(mKotoriInfoMatrix[y][x], smallFly);
        }
      }
    }
    
    // total and aniCnt restart per column, so fall times depend only on removals in the same
    // column.
    for(int x=0; x < mKotoriInfoMatrix[0].length; x++) {
      total = 0;
      aniCnt = 0;
      // 消去した位置には上から詰めるので、同じ位置を再チェックする
      for(int y=0; y < mKotoriInfoMatrix.length; ) {
        // y is not advanced after a removal because the cell shifted into row y may itself be
        // purged.
        if(mKotoriInfoMatrix[y][x].purge) {
          aniCnt++;
          total += aniStep;
          
          for(int yp=y; yp < mKotoriInfoMatrix.length - 1; yp++) {
            mKotoriInfoMatrix[yp][x].copy(mKotoriInfoMatrix[yp + 1][x]);
            if(aniFlag) {
              mKotoriInfoMatrix[yp][x].animeTotalTime = total;
              mKotoriInfoMatrix[yp][x].animeRemainingTime = total;
              mKotoriInfoMatrix[yp][x].animeMode = AnimeMode.MOVE;
            } else {
              mKotoriInfoMatrix[yp][x].animeMode = AnimeMode.NONE;
            }
          } // 上まで上がってくる
          
          // The new cell's target is always the top row; with animation its start is placed aniCnt
          // rows higher, so later refills fall from further up.
          getMatrixLocate(x, mKotoriInfoMatrix.length - 1, locate);
          mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].setInfo(getRandamKind(), locate.pxX, locate.pxY);
          mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].angle = mRandom.nextInt(360);
          mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].twirlAngle = mRandom.nextInt(30) - 15;
          mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].expansion = 1f;
          if(aniFlag) {
            getMatrixLocate(x, mKotoriInfoMatrix.length - 1 + aniCnt, locate);
            mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].animePosY = locate.pxY;
            mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].animePosX = locate.pxX;
            mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].animeTotalTime = total;
            mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].animeRemainingTime = total;
            mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].animeMode = AnimeMode.MOVE;
          } else {
            mKotoriInfoMatrix[mKotoriInfoMatrix.length - 1][x].animeMode = AnimeMode.NONE;
          }
        } else {
          y++;
        } // purge
      } // y
    } // x
  }
  
  /**
   * Flags every cell belonging to a horizontal or vertical run of three or more and returns how
   * many cells were newly flagged. A cell in both a row and a column run is counted once, because
   * the vertical pass skips cells already flagged. For example, a row R,R,R,R,G flags four cells,
   * and the count is 4.
   */
  private int purgeCheck() {
    int purgedKotoriCount = 0;
    
    // 横
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
      // Stops two short of the end because a run needs the next two cells.
      for(int x=0; x < mKotoriInfoMatrix[y].length - 2; x++) {
        KotoriKind k = mKotoriInfoMatrix[y][x].kotoriKind;
        
        if(k != mKotoriInfoMatrix[y][x + 1].kotoriKind) {
          continue;
        }
        
        if(k != mKotoriInfoMatrix[y][x + 2].kotoriKind) {
          continue;
        }
        
        // Extends the run to its end and moves x there, so the same run is not counted again from
        // its second cell.
        for(int xp=x; xp < mKotoriInfoMatrix[y].length; xp++) {
          if(k == mKotoriInfoMatrix[y][xp].kotoriKind) {
            mKotoriInfoMatrix[y][xp].purge = true;
            purgedKotoriCount++;
            x = xp;
          } else {
            x = xp - 1;
            break;
          }
        }
      }
    }
    
    // 縦
    for(int x=0; x < mKotoriInfoMatrix[0].length; x++) {
      for(int y=0; y < mKotoriInfoMatrix.length - 2; y++) {
        KotoriKind k = mKotoriInfoMatrix[y][x].kotoriKind;
        
        if(k != mKotoriInfoMatrix[y + 1][x].kotoriKind) {
          continue;
        }
        
        if(k != mKotoriInfoMatrix[y + 2][x].kotoriKind) {
          continue;
        }
        
        for(int yp= y; yp < mKotoriInfoMatrix.length; yp++) {
          if(k == mKotoriInfoMatrix[yp][x].kotoriKind) {
            // Unlike the horizontal pass, this check avoids double counting cells already flagged
            // by a row run.
            if(!mKotoriInfoMatrix[yp][x].purge) {
              mKotoriInfoMatrix[yp][x].purge = true;
              purgedKotoriCount++;
            }
          } else {
            y = yp - 1;
            break;
          }
        }
      }
    }
    
    return purgedKotoriCount;
  }
  
  /**
   * Resolves the board after a move: returns true if it changed (matches removed, or a stuck board
   * reshuffled) and false when it is stable and playable. Consecutive successful passes raise
   * mChainCount, which resets on the first pass with no match. A chain pass scores 1000 × (chain −
   * 1), so 1000 for the second pass and 2000 for the third. More than three cells in a pass scores
   * 100 per cell, so five cells give 500. A stuck board scores 10000.
   */
  public boolean checkMatrix() {
    boolean result = true;
    boolean isPopupNeeded = true;
    int purgeCount = purgeCheck();
    if(purgeCount > 0) {
      mChainCount++;
      if(mChainCount > 1) {
        isPopupNeeded = false;
        String message;
        // The chain bonus begins at the second consecutive match pass, so the first match of a
        // move earns no chain bonus.
        int bonus = 1000 * (mChainCount - 1);
        mPoint = mPoint + bonus; 
        message = String.format("+%d", bonus);
        // The popup x is the touch x, capped so the text ends at the right edge.
        float x = mWidth - this.paintAnnounce.measureText(message);
        float y;
        if(mTouchLocateX < x) {
          x = mTouchLocateX;
        }
        
        // 縦方向にはずらしてみる
        float ysize = this.paintAnnounce.getTextSize();
        // Each chain level lifts the popup by one text height plus 2 pixels. If that would go
        // above 2 × text size, it wraps toward the bottom: with size 40, touch y 100 and chain 3,
        // y = 100 − 84 = 16, which becomes 16 + mHeight − 80.
        y = mTouchLocateY - (mChainCount - 1) * (2 + ysize);
        float flipPos = ysize * 2;
        if(y < flipPos) {
          y += (mHeight - flipPos); 
        }
        
        mGameMessages.setAnnounceMessage(x, y, message, Color.YELLOW, POPUP_DISPTIME);
        sound(Consts.GameSound.CHAIN);
      }
      if(purgeCount > 3) {
        isPopupNeeded = false;
        String message;
        int bonus = purgeCount * 100;
        mPoint = mPoint + bonus;
        message = String.format("+%d", bonus);
        float x = mWidth - this.paintAnnounce.measureText(message);
        if(mTouchLocateX < x) {
          x = mTouchLocateX;
        }
        mGameMessages.setAnnounceMessage(x, mTouchLocateY, message, Color.BLUE, POPUP_DISPTIME);
        sound(Consts.GameSound.MULTIPLE);
      }
      // The plain match sound plays only when neither bonus popup was shown.
      if(isPopupNeeded) {
        sound(Consts.GameSound.KOTTORIN);
      }
      doPurge(true, false);
      mMatrixMoveIsOn = true;
      mAnimating = true;
    } else {
      // The act flags are recomputed here whenever the board has settled, so checkExchange always
      // reads flags for the current layout.
      mChainCount = 0;
      if(!checkCanMove()) {
        mPoint += 10000;
        String message = String.format("+%d", 10000);
        float x = mWidth - this.paintAnnounce.measureText(message);
        if(mTouchLocateX < x) {
          x = mTouchLocateX;
        }
        mGameMessages.setAnnounceMessage(x, mTouchLocateY, message, Color.RED, POPUP_DISPTIME);
        sound(Consts.GameSound.DONTMOVE);
        // The whole board is removed as weak flyers and refilled, producing a fresh layout to
        // check on the next pass.
        dontMove();
        mMatrixMoveIsOn = true;
        mAnimating = true;
      } else {
        result = false;
      }
    }
    
    return result;
  }
  
  /**
   * Maps a uniform draw over Consts.KotoriKindCount onto eight kinds; any value above 7 would keep
   * the RED default.
   */
  private KotoriKind getRandamKind() {
    KotoriKind kk = KotoriKind.RED;
    switch(mRandom.nextInt(Consts.KotoriKindCount)) {
    case 0: kk = KotoriKind.RED; break;
    case 1: kk = KotoriKind.GREEN; break;
    case 2: kk = KotoriKind.PURPLE; break;
    case 3: kk = KotoriKind.YELLOW; break;
    case 4: kk = KotoriKind.BROWN; break;
    case 5: kk =KotoriKind.ORANGE; break;
    case 6: kk =KotoriKind.BLACK; break;
    case 7: kk =KotoriKind.WHITE; break;
    }
    return kk;
  }
  
  public void setCallbackListner(Callback callback) {
    mCallback = callback;
  }
  
  /**
   * Receives animation, sound, matrix-settled and mode-change notifications; all calls are skipped
   * when no callback is set.
   */
  public static interface Callback {
    public void onAnimeStart();
    public void doSound(Consts.GameSound gameSound);
    public void onMatrixMoveEnd();
    public void onChangeGameMode(Consts.GameMode newGameMode);
  }
  
  
  // ******************************************************************************************************
  // フェイス変更
  
  public synchronized void faceChange(long elapsedTime) {
    // Gives each idle grid cell a new random face when its countdown expires; cells in any
    // animation are skipped and their countdown pauses. SURPRISE is excluded because it is set for
    // the game-over fall. The next change comes after 800–1199 ms for NORMAL and 400–799 ms for
    // the other faces.
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
      for(int x = 0; x < mKotoriInfoMatrix[y].length; x++) {
        KotoriModel item = mKotoriInfoMatrix[y][x];
        if(item.animeMode != AnimeMode.NONE) {
          continue;
        }
        
        item.nextFaceChangeTime -= elapsedTime;
        if(item.nextFaceChangeTime > 0) {
          continue;
        }
        
        Consts.KotoriFaces newFace;
        do {
          newFace = Consts.KotoriFaces.valueOf(mRandom.nextInt(Consts.KotoriFaces.MAX));
        } while(newFace == Consts.KotoriFaces.SURPRISE);
        
        item.face = newFace; 
        item.nextFaceChangeTime = mRandom.nextInt(FACE_CHANGE_TIME);
        if(item.face == Consts.KotoriFaces.NORMAL) {
          item.nextFaceChangeTime += FACE_CHANGE_TIME * 2; 
        } else {
          item.nextFaceChangeTime += FACE_CHANGE_TIME;
        }
      }
    }
  }
  
  
  /**
   * Notified from changeGameMode when returning to DEMO after a game that earned a ranking.
   */
  private OnHiscoreListner mOnHiscoreListner;
  
  public static interface OnHiscoreListner {
    public void onGetHiscore(int hiscoreRank, int hiscore);
  }
  
  private CommonResoureces mCommonResoureces = CommonResoureces.getInstance();
  private int mRank;
  private RankingManager mRankingManager;
  private String mScoreString;
  private String mStageNoString;
  private ImageManager mImageManager;
  private MaitaModel mMaitaInfo;
  private DispInfo mDispInfo;
  private KotoriModel[][]  mKotoriInfoMatrix;
  private GameMessages mGameMessages;
  public float  fontSize, telopFontSize, announceFontSize;
  public Paint paintAnnounce, paintTelop, paintText, paintHiscore, paintScore, paintTitle;
  public Rect  hpBarFrameRect, hpBarBlackRect;
  public Rect  hpBarRect;
  public int   hpBarWidth;         // HPバー（中の実際のバー）
  public int   hpBarHeight;        // HPバー（高さ）
  public int   hpBarFrameWidth;    // HPバー（フレーム）
  public int   hpBarFrameHeight;   // HPバー（高さ）
  public int   maitaBackHeight;    // 描画の上限
  public int   hpBarPagging;       // HPバーとフレームの隙間
  public int   hpBarMargin;        // マイタンと同じブロックにあるアイテム用の余白。それ以外にも。

  /**
   * Builds the flyer pool and the grid and prepares the paints; sizes and positions wait for
   * setSize. If CommonResoureces has no instance, the constructor returns early and leaves every
   * other field null.
   */
  public  KotorinGameModel() {
    if(mCommonResoureces == null) {
      return;
    }
    
    mRank = -1;
    mRankingManager = RankingManager.getInstance();
    mScoreString = "";
    mStageNoString = "";

    mImageManager = ImageManager.getInstance();
    mMaitaInfo = new MaitaModel();
    mDispInfo = new DispInfo();
    
    // All pool slots start free, and each stores its own array index, which FlyPurge uses to find
    // the slot again.
    mFlyKotori = new KotoriModel[mFlyingMax];
    for(int i=0; i < mFlyKotori.length; i++) {
      mFlyKotori[i] = new KotoriModel();
      mFlyKotori[i].index = i;
      mFlyKotori[i].purge = true;
    }
    mFlyingCount = 0;
    
    mKotoriInfoMatrix = new KotoriModel[V_LINES][];
    for(int y = 0; y < mKotoriInfoMatrix.length; y++) {
      mKotoriInfoMatrix[y] = new KotoriModel[H_COLMUNS];
      for(int x=0; x < mKotoriInfoMatrix[y].length; x++) {
        mKotoriInfoMatrix[y][x] = new KotoriModel();
        // Grid cells get index -1, which sets them apart from pool slots.
        mKotoriInfoMatrix[y][x].index = -1;
      }
    } // y
    
    mGameMessages = new GameMessages();
    paintAnnounce = new Paint();
    paintAnnounce.setAntiAlias(true);
    paintTelop = new Paint();
    paintTelop.setAntiAlias(true);
    paintText = new Paint();
    paintText.setAntiAlias(true);
    paintText.setColor(Color.GREEN); 
    paintHiscore = new Paint();
    paintHiscore.setAntiAlias(true);
    paintScore = new Paint();
    paintScore.setAntiAlias(true);
    paintText.setTypeface(mCommonResoureces.getTypefaceLabel());
    paintAnnounce.setTypeface(mCommonResoureces.getTypefaceLabel());
    paintTelop.setTypeface(mCommonResoureces.getTypefaceLabel());
    paintHiscore.setTypeface(mCommonResoureces.getTypefaceLabel());
    paintScore.setTypeface(mCommonResoureces.getTypefaceHiscore());
    mTelopColor = 0xd0ff7000;
    
  }
  
  private int mTelopColor;
  
  /**
   * スクリーン座標決定
   */
  public  void  setSize(int width, int height) {
    // Rebuilds the layout only when the size actually changes. screenConstruction ends by
    // switching to DEMO, so any size change also restarts the mode.
    if(this.mWidth != width || this.mHeight != height) {
      
      this.mWidth = width;
      this.mHeight  = height;
      
      screenConstruction();
    }
  }
  
  /**
   * Derives every on-screen position and font size from the screen width and height and the image
   * sizes. For example, width 720 with 80×80 cells gives fontSize 45, a 20-pixel gap, a grid left
   * offset of (720 − 640) / 2 = 40, an HP frame 680 wide, an inner bar 670 × 30, and mFlyDistance
   * 22. It also copies these values into mDispInfo and finally enters DEMO mode.
   */
  private void screenConstruction() {
    // Integer division; the value is stored as float.
    fontSize  = this.mWidth/16;             // 文字の半角
    
    this.mCellWidth  = mImageManager.getKotoriWidth();  // １マス
    this.mCellHeight = mImageManager.getKotoriHeight();  // １マス
    
    this.mVirticalGap = this.mCellHeight / 4;
    
    // ステージ表示位置
    mStageLocateX = mCellWidth / 4;
    mStageLocateY = this.mCellHeight / 2;
    
    // スコア表示位置
    {
      String tmpStr = String.format(STAGE_LABEL, 999);
      this.paintText.setTextSize(fontSize);
      // The score label is placed right of the widest stage label, with a half-cell gap.
      mPointLocateX = (int) paintText.measureText(tmpStr) + mCellWidth / 2;
      mPointLocateY = mStageLocateY;
    }
    
    int maitaWidth = mImageManager.getMaitaWidth();
    int maitaHeight = mImageManager.getMaitaHeight();
    // マイタンの配置には更新前のマトリクスオフセットを使う
    int prevHoffset = mKotoriMatrixHoffset;
    // Maita's bounds use the grid offset from the previous layout (0 on the first call), because
    // the new offset is computed only below.
    int maitaRight = mWidth - maitaWidth - prevHoffset - prevHoffset;
    maitaBackHeight = mVirticalGap + maitaHeight + mVirticalGap / 2;

    // マトリクス
    mKotoriMatrixHoffset      = (mWidth - mCellWidth * H_COLMUNS) / 2;
    // The grid starts below Maita's area plus two gaps.
    mKotoriMatrixVoffset  = maitaHeight + mVirticalGap * 2;

    mMaitaInfo.setInfo(mWidth, mHeight, maitaWidth, maitaHeight, prevHoffset, maitaRight, maitaRight - prevHoffset, mVirticalGap);
    
    // HPバー
    
    hpBarMargin = mVirticalGap;
    // The HP bar sits one margin below the stage label, inset from the screen edges; the inner bar
    // is inset again by the padding on every side.
    this.hpBarPagging = mVirticalGap / 4;
    hpBarFrameWidth     = this.mWidth - hpBarMargin * 2;
    hpBarFrameHeight    = this.mCellHeight / 2;
    hpBarWidth = hpBarFrameWidth - this.hpBarPagging * 2;
    hpBarHeight = hpBarFrameHeight - this.hpBarPagging * 2;
    
    hpBarFrameRect = new Rect(hpBarMargin, mStageLocateY + hpBarMargin,
        hpBarFrameWidth + hpBarMargin, mStageLocateY + hpBarMargin + hpBarFrameHeight);
    hpBarOffsetY = mStageLocateY + hpBarMargin + this.hpBarPagging;
    hpBarOffsetX = hpBarMargin + this.hpBarPagging;
    hpBarRect = new Rect(hpBarOffsetX, hpBarOffsetY, hpBarOffsetX + hpBarWidth, hpBarOffsetY + hpBarHeight);
    hpBarBlackRect = new Rect(hpBarRect);
    
    // 飛び立っていくスピード
    this.mFlyDistance = this.mWidth / 32;
    
    // Announcements use twice the base size and telops three times.
    announceFontSize = 2 * fontSize;
    telopFontSize = 3 * fontSize;
    this.paintText.setTextSize(fontSize);
    this.paintTelop.setTextSize(telopFontSize);
    this.paintAnnounce.setTextSize(announceFontSize);
    paintHiscore.setTextSize(fontSize * 3 / 2);
    paintScore.setTextSize(fontSize * 3 / 2);
    
    // 諸元
    mDispInfo.maita.width =  mMaitaInfo.width;
    mDispInfo.maita.height = mMaitaInfo.height;
    mDispInfo.stageLocateX = this.mStageLocateX;
    mDispInfo.stageLocateY = this.mStageLocateY;
    mDispInfo.pointLocateX = this.mPointLocateX;
    mDispInfo.pointLocateY = this.mPointLocateY;

    mScoreRankingX      = fontSize;
    mScoreRankingGap    = 1.4f * fontSize;
    
    // タイトル（画面幅に収まるまで文字を縮める）
    float textSize = fontSize * 4;
    // Shrinks the title by 2 until it is narrower than the screen, then centres it horizontally.
    paintTitle = new Paint();
    paintTitle.setTypeface(mCommonResoureces.getTypefaceLabel());
    paintTitle.setAntiAlias(true);
    paintTitle.setColor(0xffff6000);
    float width;
    do {
      paintTitle.setTextSize(textSize);
      width = paintTitle.measureText(mDispInfo.title);
      textSize -= 2;
    } while(width >= this.mWidth);
    
    paintTitle.setTextSize(this.mDispInfo.titleFontSize = textSize);
    mDispInfo.titleX = (mWidth - paintTitle.measureText(mDispInfo.title)) / 2f;
    mDispInfo.titleY = textSize;

    mDispInfo.hiscoreY = mDispInfo.titleY + fontSize * 2;
    mDispInfo.hiscoreX = (mWidth - paintHiscore.measureText(mDispInfo.hiscore)) / 2f;

    mScoreRankingY      = mDispInfo.hiscoreY + mScoreRankingGap;
    mDispInfo.hiscoreColor = Color.RED;

    mDispInfo.touchX = (mWidth - paintHiscore.measureText(mDispInfo.touch2menu)) / 2f;
    mDispInfo.touchY = mHeight - fontSize;

    // Leaves the model in DEMO, which also fills the ranking table.
    setGameMode(Consts.GameMode.DEMO);
  }
  
  /**
   * Refreshes the shared mDispInfo and returns it, or returns null in IDLE and in modes without a
   * snapshot branch (FINISH, GAME_START). The same object is returned every time, so the caller
   * must finish using it before the next call.
   */
  public synchronized DispInfo getDispInfo() {
    if(mGameMode == Consts.GameMode.IDLE) {
      return null;
    }
    
    mDispInfo.point = mPoint;
    // The score text is formatted again only when the points change; mOldPoint of -1 forces this
    // on the first call of each game.
    if(mPoint != mOldPoint) {
      mOldPoint = mPoint;
      mScoreString = String.format(SCORE_LABEL, mPoint);
    }
    
    mDispInfo.stageNoString = mStageNoString;
    mDispInfo.scoreString = mScoreString;
    for(int i=0; i < mDispInfo.announces.length; i++) {
      mDispInfo.announces[i].x = mGameMessages.announceList[i].x;
      mDispInfo.announces[i].y = mGameMessages.announceList[i].y;
      mDispInfo.announces[i].color = mGameMessages.announceList[i].color;
      mDispInfo.announces[i].message = mGameMessages.announceList[i].message;
      mDispInfo.announceLength = i + 1;
    }
    
    // テロップ１
    mDispInfo.telop1.message = mGameMessages.telop1.message;
    if(mGameMessages.telop1.message != null) {
      mDispInfo.telop1.x = mGameMessages.telop1.x;
      mDispInfo.telop1.y = mGameMessages.telop1.y;
      mDispInfo.telop1.color = mGameMessages.telop1.color;
    }
    // テロップ２
    mDispInfo.telop2.message = mGameMessages.telop2.message;
    if(mGameMessages.telop2.message != null) {
      mDispInfo.telop2.x = mGameMessages.telop2.x;
      mDispInfo.telop2.y = mGameMessages.telop2.y;
      mDispInfo.telop2.color = mGameMessages.telop2.color;
    }
    
    // The black rect covers the lost part of the HP bar: at 30 of 120 HP, the fraction is 0.25, so
    // its left edge is offsetX + (int)(670 × 0.25) = offsetX + 167.
    float hpParcent = (float) mMaitaInfo.currentHitPoint / mMaitaInfo.maxHitPoint;
    hpBarBlackRect.left = hpBarOffsetX + (int) (this.hpBarWidth * hpParcent);
    
    switch(mGameMode) {
    case DEMO:
      return getDispInfoDemo();
    case STAGE_OPENING:
      return getDispInfoOpening();
    case GAMEING:
      return getDispInfoGameing();
    case GAME_OVER:
        return getDispInfoGameOver();
    case STAGE_CLEAR:
      return getDispInfoStageClear();
    }
    return null;
  }

  /**
   * Stage clear shows only Maita and the flyers, because the whole grid was launched by
   * setStageClearMatrix.
   */
  private DispInfo getDispInfoStageClear() {

    int idx;
    idx = setDispFlyKotorin(0);
    // The entry at the returned index is set to NOTHING as an end marker after the last copied
    // item.
    mDispInfo.kotoriList[idx].kotoriKind = KotoriKind.NOTHING;
    mDispInfo.kotoriListSize = idx;
    mDispInfo.maita.x = (int) mMaitaInfo.currentX;
    mDispInfo.maita.y = (int) mMaitaInfo.currentY;
    mDispInfo.maita.face = mMaitaInfo.face;
    mDispInfo.maita.angle = mMaitaInfo.angle;
    mDispInfo.maita.expansion = mMaitaInfo.expansion;

    return mDispInfo;
  }
  
  private DispInfo getDispInfoOpening() {
    mDispInfo.maita.x = (int) mMaitaInfo.currentX;
    mDispInfo.maita.y = (int) mMaitaInfo.currentY;
    mDispInfo.maita.face = mMaitaInfo.face;
    mDispInfo.maita.angle = mMaitaInfo.angle;
    mDispInfo.maita.expansion = mMaitaInfo.expansion;
    mDispInfo.kotoriListSize = 0;

    return mDispInfo;
  }
  
  /**
   * Lists the grid cells still on screen, which are falling during game over; flyers are not
   * included.
   */
  private DispInfo getDispInfoGameOver() {
    mDispInfo.maita.x = (int) mMaitaInfo.currentX;
    mDispInfo.maita.y = (int) mMaitaInfo.currentY;
    mDispInfo.maita.face = mMaitaInfo.face;
    mDispInfo.maita.angle = mMaitaInfo.angle;
    mDispInfo.maita.expansion = mMaitaInfo.expansion;
    
    int idx = 0;
    
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
        for(int x=0; x < mKotoriInfoMatrix[y].length; x++) {
            if(mKotoriInfoMatrix[y][x].kotoriKind == null
                    || mKotoriInfoMatrix[y][x].kotoriKind == KotoriKind.NOTHING) {
              continue;
            }
            
            KotoriModel item = mKotoriInfoMatrix[y][x];
            mDispInfo.kotoriList[idx].kotoriKind = item.kotoriKind;
            mDispInfo.kotoriList[idx].face = item.face;
            mDispInfo.kotoriList[idx].angle = item.angle;
            mDispInfo.kotoriList[idx].expansion = item.expansion;
            mDispInfo.kotoriList[idx].x = (int) item.currentPosX;
            mDispInfo.kotoriList[idx].y = (int) item.currentPosY;
            mDispInfo.kotoriList[idx].width = mCellWidth;
            mDispInfo.kotoriList[idx].height = mCellHeight;
            mDispInfo.kotoriList[idx].animeMode = item.animeMode;
            // The index stops at the last slot, so excess cells overwrite that slot rather than
            // going past the array.
            if(idx < mDispInfo.kotoriList.length - 1) {
              idx++;
            }
          } // for
    }
    mDispInfo.kotoriListSize = idx;
    
    return mDispInfo;
  }
  
  private DispInfo getDispInfoDemo() {
    mDispInfo.maita.x = (int) mMaitaInfo.currentX;
    mDispInfo.maita.y = (int) mMaitaInfo.currentY;
    mDispInfo.maita.face = mMaitaInfo.face;
    mDispInfo.maita.angle = mMaitaInfo.angle;
    mDispInfo.maita.expansion = mMaitaInfo.expansion;
    
    mDispInfo.kotoriListSize = 0;
    
    return mDispInfo;
  }
  
  /**
   * Copies Maita, the visible grid cells, then the flyers into the shared list, ending with a
   * NOTHING marker at the size index.
   */
  public synchronized DispInfo getDispInfoGameing() {
    mDispInfo.stageNo = this.stageNumber;
    mDispInfo.maita.x = (int) mMaitaInfo.currentX;
    mDispInfo.maita.y = (int) mMaitaInfo.currentY;
    mDispInfo.maita.face = mMaitaInfo.face;
    mDispInfo.maita.angle = mMaitaInfo.angle;
    mDispInfo.maita.expansion = mMaitaInfo.expansion;

    int idx = 0;
    
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
      for(int x=0; x < mKotoriInfoMatrix[y].length; x++) {
        if(mKotoriInfoMatrix[y][x].kotoriKind == null
                || mKotoriInfoMatrix[y][x].kotoriKind == KotoriKind.NOTHING) {
              continue;
            }
        KotoriModel item = mKotoriInfoMatrix[y][x];
        mDispInfo.kotoriList[idx].kotoriKind = item.kotoriKind;
        mDispInfo.kotoriList[idx].face = item.face;
        mDispInfo.kotoriList[idx].angle = item.angle;
        mDispInfo.kotoriList[idx].expansion = item.expansion;
        mDispInfo.kotoriList[idx].x = (int) item.currentPosX;
        mDispInfo.kotoriList[idx].y = (int) item.currentPosY;
        mDispInfo.kotoriList[idx].width = mCellWidth;
        mDispInfo.kotoriList[idx].height = mCellHeight;
        mDispInfo.kotoriList[idx].animeMode = item.animeMode;
        if(idx < mDispInfo.kotoriList.length - 1) {
          idx++;
        }
        
      }
    }

    idx = setDispFlyKotorin(idx);
    mDispInfo.kotoriList[idx].kotoriKind = KotoriKind.NOTHING;
    mDispInfo.kotoriListSize = idx;
    
    return mDispInfo;
  }
  
  /**
   * Appends each live flyer after position idx and returns the next index, capped at the last
   * slot.
   */
  private int setDispFlyKotorin(int idx) {
    if(mFlyingCount > 0) {
      for(int x=0; x < mFlyKotori.length && mFlyingCount > 0; x++) {
        if(!mFlyKotori[x].purge) {
          KotoriModel item = mFlyKotori[x];
          mDispInfo.kotoriList[idx].kotoriKind = item.kotoriKind;
          mDispInfo.kotoriList[idx].face = item.face;
          mDispInfo.kotoriList[idx].x = (int) item.currentPosX;
          mDispInfo.kotoriList[idx].y = (int) item.currentPosY;
          mDispInfo.kotoriList[idx].angle = item.angle;
          mDispInfo.kotoriList[idx].expansion = item.expansion;
          mDispInfo.kotoriList[idx].animeMode = AnimeMode.FLY;
          mDispInfo.kotoriList[idx].width = mCellWidth;
          mDispInfo.kotoriList[idx].height = mCellHeight;
          if(idx < mDispInfo.kotoriList.length - 1) {
            idx++;
          }
        }
      }
    }
    return idx;
  }
  
  /*
   * まずは動きまくる
   */
  public synchronized void moveProc(long elapsedTime) {
    
    // 先に動かす
    if(elapsedTime < 0) {
      // Negative frame times are treated as zero so animations never run backward.
      elapsedTime = 0;
    }
    this.mAnimating = false;
    
    // mAnimating is reset above and is true again only if the grid is still moving or a flyer is
    // live (flyMove sets it).
    if (mMatrixMoveIsOn) {
      mMatrixMoveIsOn = matrixMove(elapsedTime);
      mAnimating = mMatrixMoveIsOn;
      if (!mMatrixMoveIsOn) {
        // The end of the first movement in GAMEING is the end of the board drop, so input is
        // enabled and the START telop removed.
        if (mGameOpeningMove) {
          mGameOpeningMove = false;
          setTelop(null, null, 0, 0);
        }
        if (mCallback != null) {
          mCallback.onMatrixMoveEnd();
        }
      }
    }

    if (mFlyingCount > 0) {
      flyMove(elapsedTime);
    }
  }
  
  
  /**
   * Sets up GAMEING: hides the ranking, forces a score redraw, resets the chain, and starts matrix
   * movement with input blocked until the opening drop ends.
   */
  private  void gameInit_Gaming() {
    mDispInfo.rankingListLength = 0;
    mOldPoint = -1;
    mChainCount = 0;
    mAnimating = true;
    mMatrixMoveIsOn = true;
    mGameOpeningMove = true;
  }

   

  /**
   * Resets the run for a new game; stageNumber 0 becomes 1 when STAGE_OPENING increments it.
   */
  private void gameInit() {
    stageNumber = 0;
    mPoint = 0;
    mOldPoint = -1;
  }

  /**
   * Fills the ten-row ranking table from RankingManager, right-aligning each score two text-widths
   * from the right edge. Rows past the saved list show "---". The entry with the largest date, the
   * most recently saved score, is drawn in red.
   */
  private  void gameInit_Demo() {

    LinkedList<ScoreInfo> rankingList = mRankingManager.getList();
    long latestTime = 0;
    int recentHiScoreMatrixIndex = -1;

    for(int i=0; i < mDispInfo.rankingPoint.length; i++) {
      mDispInfo.rankingPoint[i].color = Color.MAGENTA;
      mDispInfo.rankingPoint[i].y = mScoreRankingY + mScoreRankingGap * i;

      String temp;
      if(i < rankingList.size()) {
        ScoreInfo item = rankingList.get(i);
        if(item.date > latestTime) {
          latestTime = item.date;
          recentHiScoreMatrixIndex = i;
        }
        temp = String.format("%d", item.point);
      } else {
        temp = "---";
      }
      this.mDispInfo.rankingPoint[i].message = temp;
      float w = this.paintScore.measureText(temp);
      this.mDispInfo.rankingPoint[i].x = this.mWidth - w - this.paintText.getTextSize() * 2;

      this.mDispInfo.rankingRank[i].color = Color.YELLOW;
      this.mDispInfo.rankingRank[i].x = mScoreRankingX;
      this.mDispInfo.rankingRank[i].y = mScoreRankingY + mScoreRankingGap * i;
      this.mDispInfo.rankingRank[i].message = RANKSTR[i];
    }

    if(recentHiScoreMatrixIndex != -1) {
      mDispInfo.rankingPoint[recentHiScoreMatrixIndex].color = Color.RED;
      this.mDispInfo.rankingRank[recentHiScoreMatrixIndex].color = Color.RED;
    }
    
    mDispInfo.rankingListLength = RANKSTR.length;
  }
  
  public void setGameTime() {
    // Stage time is 40 seconds divided by the stage number, at least 1 second: stage 1 gives 40000
    // ms, stage 3 gives 13333 ms, and stage 41 or later gives 1000 ms. stageNumber must be at
    // least 1, or the division throws.
    long time = 40 * 1000 / stageNumber;
    if(time < 1000) {
      time = 1000;
    }
    
    mElapsedTime = 0;
    mMaitaInfo.setTime(time);
  }
  
  /**
   * Prepares a stage: increments the stage, empties the flyer pool, resets Maita to sleep at the
   * centre at triple size, and builds a grid with no ready-made runs and at least one legal move.
   * It then sets every cell to drop from V_LINES rows above its place.
   */
  private void gameInit_Opening() {
    mDispInfo.rankingListLength = 0;
    this.mStageNoString = String.format(STAGE_LABEL, ++stageNumber);
    for(int i=0; i < mFlyKotori.length; i++) {
      mFlyKotori[i].purge = true;
    }
    mFlyingCount = 0;

    // Runs after the increment above, so the divisor is at least 1.
    this.setGameTime();
    
    mMaitaInfo.reset(stageNumber);
    mMaitaInfo.expansion = 3f;
    mMaitaInfo.setCenter();
    mMaitaInfo.face = Consts.MaitaFaces.SLEEP01;
    mIsGameOver = false;
    mOpeningPhase = OPENING_PHASE.SLEEP;
    mElapsedTime = 0;
    
    MatrixLocate locate = new MatrixLocate();

    // 1,まずはすべて並べる
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
      // Every cell gets a random kind at its target spot.
      for(int x=0; x < mKotoriInfoMatrix[y].length; x++) {
        getMatrixLocate(x, y, locate);
        mKotoriInfoMatrix[y][x].setInfo(getRandamKind(), locate.pxX, locate.pxY);
      }
    }

    // 2. 揃っているもの・動かせない盤面を解消してから、マトリクスだけ強制アニメーション
    
    boolean breaker;
    // Repeats until the board has no run and some move exists: runs are removed without animation,
    // and a stuck board is purged entirely and checked again.
    while(true) {
      breaker = (purgeCheck() == 0);
      if(breaker) {
        if(!checkCanMove()) {
          dontMove();
          breaker = false;
        }
      } else {
        doPurge(false, false);
      }
      if(breaker) {
        break;
      }
    }

    MatrixLocate ltop = new MatrixLocate();
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
      for(int x=0; x < mKotoriInfoMatrix[y].length; x++) {
        // Rows V_LINES + y sit one full grid height above each cell's target.
        getMatrixLocate(x, V_LINES + y, ltop);
        mKotoriInfoMatrix[y][x].animePosY = ltop.pxY;
        mKotoriInfoMatrix[y][x].animePosX = ltop.pxX;
        // With both grid sizes 8, total and remaining are both 3200 ms, so calcPos starts each
        // cell exactly at its raised position.
        mKotoriInfoMatrix[y][x].animeTotalTime = MOVE_ANIME_TIME * V_LINES * 2;
        mKotoriInfoMatrix[y][x].animeRemainingTime = MOVE_ANIME_TIME * H_COLMUNS * 2;
        mKotoriInfoMatrix[y][x].twirlAngle = mRandom.nextInt(30) - 15;
        mKotoriInfoMatrix[y][x].animeMode = AnimeMode.MOVE;
      }
    }
    
    // A zero-time step applies the start positions without advancing any animation.
    moveProc(0);
  }
  
  /**
   * Only clears the animating flag; no timers are saved or reset.
   */
  public void onPause() {
    mAnimating = false;
  }
  
  public void onResume() {
    mAnimating = false;
  }
  
  /**
   * Per-frame entry point: ages on-screen messages, then runs the logic for the current mode.
   * Modes without a case (such as FINISH or IDLE) do nothing here.
   */
  public void gameProcess(long elapsedTime) {

    mGameMessages.elapse(elapsedTime);
    
    switch(mGameMode) {
    case DEMO:
      this.gameProcess_Demo(elapsedTime);
      break;
    case STAGE_OPENING:
      this.gameProcess_Opening(elapsedTime);
      break;
    case GAMEING:
      this.gameProcess_Gameing(elapsedTime);
      break;
    case GAME_OVER:
      this.gameProcess_GameOver(elapsedTime);
      break;
    case STAGE_CLEAR:
      this.gameProcess_StageClear(elapsedTime);
      break;
    case GAME_START:
      this.gameProcess_Start(elapsedTime);
      break;
    }
  }
  
  /**
   * GAME_START is passed through in one frame, going straight to the first stage opening.
   */
  public void gameProcess_Start(long elapsedTime) {
    changeGameMode(Consts.GameMode.STAGE_OPENING);
  }

  /**
   * Gameplay frame. Outcomes come from Maita: move returning true ends the game, and isSleeping
   * clears the stage. Grid matching is driven by touches and checkMatrix, not from here.
   */
  public void gameProcess_Gameing(long elapsedTime) {
    mElapsedTime += elapsedTime;
    
    faceChange(elapsedTime);
    
    // Maita's timer does not run during the board drop, so stage time starts only once play is
    // possible.
    if(mGameOpeningMove) {
      mMaitaInfo.faceMove(elapsedTime);
      return;
    } 

    // On game over, the grid cells fall and matrix movement is switched on so matrixMove animates
    // the fall.
    if(mMaitaInfo.move(elapsedTime)) {
      mIsGameOver = true;
      setGameOverMatrix();
      mMaitaInfo.finished();
      // アニメーション開始
      mAnimating = true;
      mMatrixMoveIsOn = true;
      changeGameMode(Consts.GameMode.GAME_OVER);
    } else if(mMaitaInfo.isSleeping) {
      mAnimating = true;
      changeGameMode(Consts.GameMode.STAGE_CLEAR);
    }
  }

  /**
   * Steps through the opening: 1 s asleep, 1 s awake, 1 s glad, then 800 ms moving into place
   * while shrinking from triple size to normal, after which GAMEING starts.
   */
  public void gameProcess_Opening(long elapsedTime) {
    mElapsedTime += elapsedTime;
    mMaitaInfo.faceMove(elapsedTime);
    
    if(mOpeningPhase == null) {
      return;
    }
    switch(mOpeningPhase) {
    case SLEEP:
      if(mElapsedTime > OPENING_SLEEP_TIME) {
        mMaitaInfo.face =  Consts.MaitaFaces.WALK01;
        mElapsedTime = 0;
        mOpeningPhase = OPENING_PHASE.WAKE;
      }
      break;
    case WAKE:
      if(mElapsedTime > OPENING_WAKE_TIME) {
        mMaitaInfo.face = Consts.MaitaFaces.GRAD01;
        mElapsedTime = 0;
        mOpeningPhase = OPENING_PHASE.GRAD;
        // The next-stage sound plays from stage 2 on, and the game-start sound only on stage 1.
        if(stageNumber > 1) {
          this.sound(Consts.GameSound.NEXT_STAGE);
        }
      }
      break;
    case GRAD:
      if(mElapsedTime > OPENING_GRAD_TIME) {
        mOpeningPhase = OPENING_PHASE.MOVE1;
        mElapsedTime = 0;
        if(stageNumber == 1) {
          this.sound(Consts.GameSound.GAME);
        }
      }
      break;
    case MOVE1:
      // 移動
      {
        // Progress runs 0–100 over both move steps combined; at 400 ms, p = 50 and expansion = 1 +
        // 2 × 50 / 100 = 2.0.
        int p = (int) (mElapsedTime * 100 / (OPENING_MOVE1_TIME + OPENING_MOVE2_TIME));
        p = (p <= 100)? p: 100;
        mMaitaInfo.moveToPosition(p);
        mMaitaInfo.expansion = 1f + 2f * (100 - p) / 100f;
      }
      // mElapsedTime is not reset here, so MOVE2 continues the same progress curve.
      if(mElapsedTime > OPENING_MOVE1_TIME) {
        mMaitaInfo.face = Consts.MaitaFaces.WALK01;
        mOpeningPhase = OPENING_PHASE.MOVE2;
      } 
      break;

    default:
      // 移動
      {
        int p = (int) (mElapsedTime * 100 / (OPENING_MOVE1_TIME + OPENING_MOVE2_TIME));
        p = (p <= 100)? p: 100;
        mMaitaInfo.moveToPosition(p);
        mMaitaInfo.expansion = 1f + 2f * (100 - p) / 100f;
      }
      if(mElapsedTime > OPENING_MOVE1_TIME + OPENING_MOVE2_TIME) {
        changeGameMode(Consts.GameMode.GAMEING);
        return;
      }
      break;
    }
    
    // Requests a redraw every frame of the opening unless the mode changed above.
    if(mCallback != null) {
      mCallback.onAnimeStart();
    }
  }

  /**
   * Game-over frame: Maita drifts to the centre, and after 5 s the mode becomes FINISH.
   */
  public void gameProcess_GameOver(long elapsedTime) {
    mElapsedTime += elapsedTime;
    faceChange(elapsedTime);
    mMaitaInfo.moveToCenter(elapsedTime);
    if(mElapsedTime > GAME_OVER_STAGE_TIME) {
      changeGameMode(Consts.GameMode.FINISH);
      return;
    }
    if(mCallback != null) {
      mAnimating = true;
      mCallback.onAnimeStart();
    }
  }
  
  /**
   * Stage-clear frame: same timing as game over, but leads to the next STAGE_OPENING.
   */
  public void gameProcess_StageClear(long elapsedTime) {
    mElapsedTime += elapsedTime;
    faceChange(elapsedTime);
    mMaitaInfo.moveToCenter(elapsedTime);
    if(mElapsedTime > GAME_OVER_STAGE_TIME) {
      changeGameMode(Consts.GameMode.STAGE_OPENING);
      return;
    }
    if(mCallback != null) {
      mAnimating = true;
      mCallback.onAnimeStart();
    }
  }
  
  /**
   * Demo frame: Maita wanders, and after at least one second each frame has a 1-in-100 chance of a
   * sound, which restarts the timer.
   */
  public void gameProcess_Demo(long elapsedTime) {
    mElapsedTime += elapsedTime;
    faceChange(elapsedTime);
    mMaitaInfo.moveRandom(elapsedTime);
    if(mRandom.nextInt(100) == 0 && mElapsedTime > 1000) {
      this.sound(Consts.GameSound.NYAN_NYAN_NYAN);
      mElapsedTime = 0;
    }
    if(mCallback != null) {
      mAnimating = true;
      mCallback.onAnimeStart();
    }
  }
  
  /**
   * Performs the entry work for a mode, then records it and notifies the callback. mGameMode
   * changes only after the entry work, so code run during setup still sees the previous mode.
   */
  private  synchronized  void changeGameMode(Consts.GameMode newGameMode) {
    mElapsedTime = 0;
    switch(newGameMode) {
    case DEMO:
      // mRank comes from addScore at game over; it is reported once and reset to -1. scoreReset
      // sets it to 0 beforehand so that no report is made.
      if(mRank > 0) {
        if(mOnHiscoreListner != null) {
          this.mOnHiscoreListner.onGetHiscore(mRank, mPoint);
          mRank = -1;
        }
      }
      this.setTelop(null, null, mTelopColor, mTelopColor);
      this.gameInit_Demo();
      break;
    case STAGE_OPENING:
      this.gameInit_Opening();
      String message = String.format(STAGE_LABEL, stageNumber);
      this.setTelop(message, null, mTelopColor, mTelopColor);
      System.gc();
      System.gc();
      break;
    case GAMEING:
      gameInit_Gaming();
      this.setTelop("START!!", null, mTelopColor, 0);
      this.sound(Consts.GameSound.START);
      break;
    case GAME_OVER:
      // The score is submitted to the ranking before the game-over telop; its returned rank is
      // kept for the next DEMO entry.
      mRank = mRankingManager.addScore(mPoint, stageNumber, System.currentTimeMillis());
      this.setTelop("GAME", "OVER!!", mTelopColor, mTelopColor);
      this.sound(Consts.GameSound.GAME_OVER);
      break;
    case STAGE_CLEAR:
      // Launches the whole grid as weak flyers; flyMove keeps them floating because the mode is
      // STAGE_CLEAR.
      this.setStageClearMatrix();
      this.setTelop("STAGE", "CLEAR!!", mTelopColor, mTelopColor);
      this.sound(Consts.GameSound.STAGE_CLEAR);
      break;
    case GAME_START:
      gameInit();
      break;
    }
    mGameMode = newGameMode;
    if(mCallback != null) {
      mCallback.onChangeGameMode(newGameMode);
      mCallback.onAnimeStart();
    }
  }
  
  /**
   * Switches every visible grid cell to FALL with a surprised face and a small random tilt (−10 to
   * 9), starting from its resting spot.
   */
  private void setGameOverMatrix() {
    for(int y=0; y < mKotoriInfoMatrix.length; y++) {
      for(int x=0; x < mKotoriInfoMatrix[y].length; x++) {
        if(mKotoriInfoMatrix[y][x].kotoriKind == null
                || mKotoriInfoMatrix[y][x].kotoriKind == KotoriKind.NOTHING) {
              continue;
            }
        
        KotoriModel item = mKotoriInfoMatrix[y][x];
        item.animeMode = AnimeMode.FALL;
        item.angle = mRandom.nextInt(20) - 10;
        item.face = Consts.KotoriFaces.SURPRISE;
        item.currentPosX = item.originalPosX;
        item.currentPosY = item.originalPosY;
      }
    }
  }
  
  private void setStageClearMatrix() {
    dontMove();
  }
  
  /**
   * Centres one or two telop lines horizontally. A single line sits at mHeight / 2 + size. With
   * two lines, the first moves up to mHeight / 2 + size / 2 and the second sits one size below it;
   * for height 1280 and size 135 these are 707.5 and 842.5. A null line gets coordinates 0.
   */
  private void setTelop(String message1, String message2, int color1, int color2) {
    float x1, y1, x2, y2;
    if(message1 != null) {
      x1 = (mWidth - paintTelop.measureText(message1)) / 2;
      y1 = mHeight / 2 + telopFontSize;
    } else {
      x1 = y1 = 0;
    }
    if(message2 != null) {
      x2 = (mWidth - paintTelop.measureText(message2)) / 2;
      y1 = mHeight / 2 + telopFontSize / 2;
      y2 = y1 + telopFontSize;
    } else {
      x2 = y2 = 0;
    }
    mGameMessages.setTelop1(x1, y1, message1, color1);
    mGameMessages.setTelop2(x2, y2, message2, color2);
  }

  // ********************************************************************
  // 変数
  // ********************************************************************
  public int mPoint;
  /**
   * Last score turned into mScoreString; -1 forces the text to be rebuilt.
   */
  private int mOldPoint = 0;

  /**
   * Current stage, starting at 0 before the first opening; it is the divisor in setGameTime.
   */
  public int stageNumber;

  private Consts.GameMode mGameMode;           // ゲームモード
  
  /**
   * Consecutive match passes in checkMatrix; it drives the chain bonus.
   */
  private int mChainCount;                 // 連鎖数

  public Consts.GameMode getGameMode() {
    return mGameMode;
  }

  /**
   * Public entry to changeGameMode; both methods lock the same instance, which Java allows because
   * the lock is reentrant.
   */
  public synchronized void setGameMode(Consts.GameMode newGameMode) {
    changeGameMode(newGameMode);
  }

  public void setOnHiscoreListner(OnHiscoreListner listner) {
    mOnHiscoreListner = listner;
  }
  
  /**
   * スコアをリセットする
   */
  public void scoreReset() {
    // A rank of 0 stops changeGameMode from reporting a high score on this return to DEMO.
    mRank = 0;
    changeGameMode(Consts.GameMode.DEMO);
  }

}
