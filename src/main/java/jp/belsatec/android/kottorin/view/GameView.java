/*
 * Renders a KotorinGameModel on a SurfaceView and drives the model from two worker threads.
 * onResume makes a fresh queue and starts both threads. GameProcessThread calls gameProcess about
 * every 50 ms and posts ANIME_START, and KotoriMoveThread takes each event and loops moveProc,
 * getDispInfo and doDraw for as long as the model is animating. onPause posts END and nulls the
 * thread fields that both loops test. Surface callbacks build and free the screen-sized bitmaps
 * under the holder lock that doDraw also takes. The model calls back for mode changes, the end of
 * a matrix move and sounds, so setModel must come before onResume.
 */
package jp.belsatec.android.kottorin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.belsatec.android.kottorin.CommonResoureces;
import jp.belsatec.android.kottorin.Consts.GameBgm;
import jp.belsatec.android.kottorin.Consts.GameMode;
import jp.belsatec.android.kottorin.Consts.GameSound;
import jp.belsatec.android.kottorin.MainActivity;
import jp.belsatec.android.kottorin.R;
import jp.belsatec.android.kottorin.managers.ImageManager;
import jp.belsatec.android.kottorin.models.DispInfo;
import jp.belsatec.android.kottorin.models.KotoriKind;
import jp.belsatec.android.kottorin.models.KotoriModel.AnimeMode;
import jp.belsatec.android.kottorin.models.KotorinGameModel;

public class GameView extends SurfaceView  implements SurfaceHolder.Callback
                                                     ,KotorinGameModel.Callback{
	private static final String TAG = "GameView";
	private static final boolean LOCAL_LOGV = false;


	private Context mContext;
	private CommonResoureces mCommonResoureces;
	private ImageManager mImageManager;

    private SurfaceHolder mHolder;
    private MainActivity mMainActivity;

    private Bitmap mBackImage1;
    private Bitmap mBackImage2;

    private Matrix mMatrix = new Matrix();

    private KotorinGameModel mKotorinGameModel;
    private DispInfo mDispInfo;

    /**
     * The two thread fields double as run flags: each loop keeps going only while its own field is
     * non-null, and onPause nulls both.
     */
    private Thread mKotoriMoveThread;
    private Thread mGameProcessThread;
    private Bitmap mHpBarBitmap;
    private Bitmap mMaitaBackBitmap;
    private Paint mHpBarPaint;
    private GameMode mGameMode;
    
    OnResizeListner mOnResizeListner = null;
    OnGameEndListner mOnGameEndListner = null;
    
    /**
     * The queue is replaced on every onResume, so events from an earlier session never reach the
     * new threads.
     */
    private BlockingQueue<GameEvent> mThreadQueue;

    private long mGameProcessLastTime;
    private long mAnimeLastTime;
    /**
     * Set true by startGame and false by startOpening.
     */
    public boolean isGameing;

    public GameView(Context context) {
        super(context);
        init(context);
        // This draw returns at once, because mOnPause starts true and no holder has been stored
        // yet.
        doDraw();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        doDraw();
    }

    public void setOnResizeListner(OnResizeListner l){
    	mOnResizeListner = l;
    }

    public void setOnGameEndListner(OnGameEndListner l){
    	mOnGameEndListner = l;
    }

    /**
     * Drawing is off from construction until onResume, and onPause turns it off again.
     */
    private boolean mOnPause = true;
	private void init(Context context) {
		mContext = context;
		mCommonResoureces = CommonResoureces.getInstance(context);
		mImageManager = ImageManager.getInstance();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
		setClickable(true);

        mHpBarPaint = new Paint();
        mHpBarPaint.setStrokeWidth(1.0f);
        mHpBarPaint.setStyle(Paint.Style.FILL);

        isGameing = false;

        // When the context is not a MainActivity, mMainActivity stays null.
        try{
        	mMainActivity = (MainActivity)context;
        }catch(ClassCastException e){
        	//コンテキストがMainActivityでない場合は何もしない
        }
	}

	@Override
	public void surfaceChanged (SurfaceHolder holder,
			int format,
			int width,
			int height){

        // Built under the lock that doDraw holds, so a draw in progress never meets a recycled
        // or missing bitmap.
        synchronized(holder){
            if(mBackImage1 != null){
                mBackImage1.recycle();
                mBackImage1 = null;
            }
            // Each background is stretched to the full surface through source and destination
            // rects, so the image's aspect ratio is not kept. For example, a 1080x1920 surface
            // gets a 1080x1920 bitmap.
            mBackImage1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas backImageCanvas = new Canvas(mBackImage1);
            Bitmap skyBitmapBase = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.backimage);
            backImageCanvas.drawBitmap(skyBitmapBase,
            						   new Rect(0, 0, skyBitmapBase.getWidth(), skyBitmapBase.getHeight()),
            						   new Rect(0, 0, mBackImage1.getWidth(), mBackImage1.getHeight()), null);
            // The decoded resource is only needed for the one copy, so it is released straight
            // away.
            skyBitmapBase.recycle();

            if(mBackImage2 != null){
                mBackImage2.recycle();
                mBackImage2 = null;
            }
            mBackImage2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas demoCanvas = new Canvas(mBackImage2);
            Bitmap andromedaBitmapBase = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.andromeda);
            demoCanvas.drawBitmap(andromedaBitmapBase,
            						   new Rect(0, 0, andromedaBitmapBase.getWidth(), andromedaBitmapBase.getHeight()),
            						   new Rect(0, 0, mBackImage2.getWidth(), mBackImage2.getHeight()), null);
            andromedaBitmapBase.recycle();

            if(mKotorinGameModel != null){
            	// setSize runs first because the model fields read just below (hpBarWidth,
            	// hpBarHeight, maitaBackHeight) depend on the new size.
            	mKotorinGameModel.setSize(width, height);
                //HPバーの作成
                if(mHpBarBitmap != null){
                    mHpBarBitmap.recycle();
                    mHpBarBitmap = null;
                }
                mHpBarBitmap = Bitmap.createBitmap(mKotorinGameModel.hpBarWidth, mKotorinGameModel.hpBarHeight, Bitmap.Config.ARGB_8888);
                Canvas hpBarCanvas = new Canvas(mHpBarBitmap);
                // The gradient runs diagonally from red at the top-left to green at the
                // bottom-right and clamps beyond that. gameDraw later draws hpBarBlackRect in
                // black over this bitmap.
                LinearGradient shader = new LinearGradient(0, 0, mHpBarBitmap.getWidth(), mHpBarBitmap.getHeight(), Color.RED, Color.GREEN, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                hpBarCanvas.drawRect(0,0,mHpBarBitmap.getWidth(),mHpBarBitmap.getHeight(), paint);

                //マイタ背景
                if(mMaitaBackBitmap != null){
                	mMaitaBackBitmap.recycle();
                	mMaitaBackBitmap = null;
                }
                // The brick strip spans the full width and is maitaBackHeight tall, and gameDraw
                // draws it at the top-left corner.
                mMaitaBackBitmap = Bitmap.createBitmap(width, mKotorinGameModel.maitaBackHeight, Bitmap.Config.ARGB_8888);
                Canvas maitaBackCanvas = new Canvas(mMaitaBackBitmap);
                Bitmap brickBitmapBase = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.brick);
                maitaBackCanvas.drawBitmap(brickBitmapBase,
                						   new Rect(0, 0, brickBitmapBase.getWidth(), brickBitmapBase.getHeight()),
                						   new Rect(0, 0, mMaitaBackBitmap.getWidth(), mMaitaBackBitmap.getHeight()), null);
                brickBitmapBase.recycle();
            }
        }

        // The resize listener runs outside the lock, after all the bitmaps are in place.
        if(mOnResizeListner != null)mOnResizeListner.onResize();

        // The holder is stored only here, so doDraw cannot draw before the first surfaceChanged
        // has built the bitmaps.
        mHolder = holder;
        return;
    }




    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// Only input focus is set up here; the bitmaps are built in surfaceChanged.
    	setClickable(true);
    	setFocusable(true);
        requestFocus();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before recycling, so any later doDraw returns before touching the recycled
        // bitmaps; a draw in progress holds the lock until it is done.
        mHolder = null;
        synchronized(holder){
            if(mBackImage1 != null){
                mBackImage1.recycle();
                mBackImage1 = null;
            }
            if(mBackImage2 != null){
                mBackImage2.recycle();
                mBackImage2 = null;
            }
            if(mMaitaBackBitmap != null){
                mMaitaBackBitmap.recycle();
                mMaitaBackBitmap = null;
            }
        }
    }

    public void doDraw(){
        // Each guard skips the frame quietly: when the view is hidden, when it is paused, when
        // there is no surface, or when lockCanvas returns null.
        if(!isShown())return;
        if(mOnPause)return;
        // A local copy keeps lock and unlock on the same holder even if surfaceDestroyed clears
        // mHolder in between.
        SurfaceHolder holder = mHolder;
        if(holder == null)return;
        Canvas canvas = holder.lockCanvas();
        if(canvas == null)return;
        try{
	        synchronized(holder){
	        	gameDraw(canvas);
	        }
        } finally {
            // The finally block posts the canvas even if gameDraw throws, so the surface is never
            // left locked.
            holder.unlockCanvasAndPost(canvas);
        }
	}

	/**
	 * Draws in layers: background, grounded kotori, brick strip and HP bar, maita, flying kotori,
	 * then text. Flying sprites therefore appear above the maita. The background is chosen from
	 * the model's getGameMode, while the overlays follow mGameMode as set by onChangeGameMode.
	 */
	private void gameDraw(Canvas canvas){

		if(mKotorinGameModel.getGameMode() != GameMode.DEMO ){
			if(mBackImage1 != null){
				canvas.drawBitmap(mBackImage1, 0, 0, null);
			}
		}else{
			if(mBackImage2 != null){
				canvas.drawBitmap(mBackImage2, 0, 0, null);
			}
		}
		if(mDispInfo == null)return;

		// One index serves both text loops below, and only one of them runs per frame, each
		// starting from 0.
		int index = 0;
        //苦とりの描写(飛んでいないもの)
		for(int i = 0 ; i < mDispInfo.kotoriListSize && i< mDispInfo.kotoriList.length; i++){
			if(mDispInfo.kotoriList[i].kotoriKind == null
					|| mDispInfo.kotoriList[i].kotoriKind == KotoriKind.NOTHING){
				continue;
			}
			if(mDispInfo.kotoriList[i].animeMode == AnimeMode.FLY){
				continue;
			}

			Bitmap bmp = mImageManager.getKotoriImage(mDispInfo.kotoriList[i].kotoriKind, mDispInfo.kotoriList[i].face);
			if( bmp == null){
				continue;
			}
			// setMatrix fills the single shared mMatrix, which is reused for every sprite inside
			// the lock.
			mDispInfo.kotoriList[i].setMatrix(mMatrix);
			canvas.drawBitmap(bmp, mMatrix, null);
		}
		if(mGameMode != GameMode.DEMO){
			//マイタ背景描写
			canvas.drawBitmap(mMaitaBackBitmap, 0, 0, null);
	        //HPバーの描写
	        mHpBarPaint.setColor(Color.WHITE);
	        // The bar is layered as a white frame, then the gradient bitmap placed at hpBarRect's
	        // top-left, then a black rect on top.
	        canvas.drawRect(mKotorinGameModel.hpBarFrameRect, mHpBarPaint);
	        canvas.drawBitmap(mHpBarBitmap,mKotorinGameModel.hpBarRect.left, mKotorinGameModel.hpBarRect.top, null);
	        mHpBarPaint.setColor(Color.BLACK);
	        canvas.drawRect(mKotorinGameModel.hpBarBlackRect, mHpBarPaint);
		}

		//マイタ描写
		Bitmap maitaBitmap = mImageManager.getMaitaImage(mDispInfo.maita.face);
		if(maitaBitmap != null){
			mDispInfo.maita.setMatrix(mMatrix);
			canvas.drawBitmap(maitaBitmap, mMatrix, null);
		}

        //苦とりの描写(飛んでいるもの)
		for(int i = 0 ; i < mDispInfo.kotoriListSize && i< mDispInfo.kotoriList.length; i++){
			if(mDispInfo.kotoriList[i].kotoriKind == null
					|| mDispInfo.kotoriList[i].kotoriKind == KotoriKind.NOTHING){
				continue;
			}
			if(mDispInfo.kotoriList[i].animeMode != AnimeMode.FLY){
				continue;
			}

			Bitmap bmp = mImageManager.getKotoriImage(mDispInfo.kotoriList[i].kotoriKind, mDispInfo.kotoriList[i].face);
			if( bmp == null){
				continue;
			}
			mDispInfo.kotoriList[i].setMatrix(mMatrix);
			canvas.drawBitmap(bmp, mMatrix, null);
		}

		if(mGameMode != GameMode.DEMO){
			//  ステージ情報
			if(mDispInfo.stageNoString != null){
				drawBorderText(canvas, mDispInfo.stageNoString, mDispInfo.stageLocateX, mDispInfo.stageLocateY,
							Color.GREEN, mKotorinGameModel.paintText);
				drawBorderText(canvas, mDispInfo.scoreString, mDispInfo.pointLocateX, mDispInfo.pointLocateY,
							Color.GREEN, mKotorinGameModel.paintText);
			}

			for( ; index < mDispInfo.announceLength; index++){
				if(mDispInfo.announces[index].message == null)continue;
				mKotorinGameModel.paintAnnounce.setColor(mDispInfo.announces[index].color);
				drawBorderText(canvas, mDispInfo.announces[index].message,
						mDispInfo.announces[index].x, mDispInfo.announces[index].y,
						mDispInfo.announces[index].color,
						mKotorinGameModel.paintAnnounce);
			}
			if(mDispInfo.telop1.message != null){
				drawBorderText(canvas, mDispInfo.telop1.message,
						mDispInfo.telop1.x, mDispInfo.telop1.y,
						mDispInfo.telop1.color,
						mKotorinGameModel.paintTelop);

			}
			if(mDispInfo.telop2.message != null){
				drawBorderText(canvas, mDispInfo.telop2.message,
						mDispInfo.telop2.x, mDispInfo.telop2.y,
						mDispInfo.telop2.color,
						mKotorinGameModel.paintTelop);
			}
		}else{
			//タイトル
			drawBorderText(canvas, mDispInfo.title, mDispInfo.titleX, mDispInfo.titleY,
					mKotorinGameModel.paintTitle.getColor(), mKotorinGameModel.paintTitle);
			//ハイスコア
			drawBorderText(canvas, mDispInfo.hiscore, mDispInfo.hiscoreX, mDispInfo.hiscoreY,
					mDispInfo.hiscoreColor, mKotorinGameModel.paintHiscore);
			//ランキング
			if( mDispInfo.rankingListLength > 0){
				// Each ranking row draws its rank and its points, each with its own position and
				// colour.
				for( ; index < mDispInfo.rankingListLength; index++){
					drawBorderText(canvas, mDispInfo.rankingRank[index].message,
							mDispInfo.rankingRank[index].x, mDispInfo.rankingRank[index].y,
							mDispInfo.rankingRank[index].color, mKotorinGameModel.paintScore);
					drawBorderText(canvas, mDispInfo.rankingPoint[index].message,
							mDispInfo.rankingPoint[index].x, mDispInfo.rankingPoint[index].y,
							mDispInfo.rankingPoint[index].color, mKotorinGameModel.paintScore);
				}
			}
			drawBorderText(canvas, mDispInfo.touch2menu, mDispInfo.touchX, mDispInfo.touchY,
					Color.CYAN, mKotorinGameModel.paintHiscore);
		}
	}

	/**
	 * Draws text twice with the same paint. The first pass is a 4-pixel black stroke that keeps
	 * only the alpha of color, and the second is a fill in color. For example, 0x8000FF00 gives a
	 * 0x80000000 outline under a half-transparent green fill. The shared paint is left in FILL
	 * style with width 0.
	 */
	private void drawBorderText(Canvas canvas, String text, float x, float y, int color,Paint paint){
		paint.setStrokeWidth(4.0f);
		paint.setColor(0xff000000 & color);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(text, x, y, paint);

        paint.setStrokeWidth(0);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


    /**
     * Returns the milliseconds since the previous call and restarts the count. onResume, startGame
     * and startOpening reset the base so the first tick is not inflated.
     */
    public long getElapsedTime(){
        long time = System.currentTimeMillis();
        long result = time - mGameProcessLastTime;
        mGameProcessLastTime = time;
        return result;
    }
    /**
     * Works like getElapsedTime but keeps its own base, which KotoriMoveThread resets before each
     * animation burst.
     */
    public long getElapsedAnimeTime(){
        long time = System.currentTimeMillis();
        long result = time - mAnimeLastTime;
        mAnimeLastTime = time;
        return result;
    }

    /**
     * Registers this view as the model's callback. This has to happen before onResume, which calls
     * into the model.
     */
    public void setModel(KotorinGameModel model){
        mKotorinGameModel = model;
        mKotorinGameModel.setCallbackListner(this);
    }

    @Override
    public synchronized void onAnimeStart() {
    	mThreadQueue.offer(GameEvent.ANIME_START);
    }

    public enum GameEvent{
    	ANIME_START
    	,END
    }

    /**
     * A fresh queue means the END left for the previous KotoriMoveThread cannot be taken by the
     * new one.
     */
    public void onResume(){
    	mThreadQueue = new LinkedBlockingQueue<GameEvent>();
    	// The time spent paused does not count as game time.
    	mGameProcessLastTime = System.currentTimeMillis();
        //苦とり移動スレッドの生成
    	mKotoriMoveThread = new Thread(new KotoriMoveThread());
        mKotoriMoveThread.start();
        //ゲーム処理スレッドの生成
        mGameProcessThread = new Thread(new GameProcessThread());
        mGameProcessThread.start();
        mKotorinGameModel.onResume();
        // Drawing is enabled last, once both threads are running and the model has resumed.
        mOnPause = false;
    }

    /**
     * The order matters: the model pauses, drawing stops, and the thread fields are nulled so the
     * loops exit at their next check. Clearing the queue then drops pending ANIME_STARTs, and END
     * wakes a KotoriMoveThread that is blocked in take.
     */
    public void onPause(){
    	mKotorinGameModel.onPause();
        mOnPause = true;
    	mKotoriMoveThread = null;
    	mGameProcessThread = null;
    	mThreadQueue.clear();
        mThreadQueue.offer(GameEvent.END);
    }

	private class KotoriMoveThread implements Runnable{
		@Override
		public void run(){
			GameEvent event = null;
	        while(mKotoriMoveThread != null){
				try {
					// take blocks until an event arrives. After an interrupt, event is null and
					// the thread still runs one animation pass.
					event = mThreadQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
					event = null;
				}

				if(event == GameEvent.END){
					break;
				}

				// Resetting the base makes the first moveProc get the time since this event, not
				// since the last burst.
				mAnimeLastTime = System.currentTimeMillis();
	        	// Each event gives at least one frame, and frames continue while the model
	        	// animates and the thread is not stopped.
	        	do{
		            //アニメの表示処理
		            mKotorinGameModel.moveProc(getElapsedAnimeTime());
		            mDispInfo = mKotorinGameModel.getDispInfo();
		            doDraw();
	        	}while(mKotorinGameModel.isAnimating() && mKotoriMoveThread != null);
	        }
		}
	}

	private class GameProcessThread implements Runnable{
		@Override
		public void run(){
	        while(mGameProcessThread != null){
	            // Passes the milliseconds since the last call, which is about 50 plus the time
	            // processing took.
	            mKotorinGameModel.gameProcess(getElapsedTime());
	            mThreadQueue.offer(GameEvent.ANIME_START);
	            // Checks the flag again after processing, so a pause during gameProcess exits
	            // without sleeping.
	            if(mGameProcessThread == null)break;

	            try{
	                Thread.sleep(50);
	            }catch(Exception e){
	                // Any exception during the sleep, interruption included, stops this loop by
	                // clearing its own flag.
	                mGameProcessThread = null;
	            }
	        }
		}
	}



	/**
	 * Both time bases are reset, so time spent in the opening is not counted in the first game
	 * tick.
	 */
	public void startGame(){
		isGameing = true;
		mGameProcessLastTime = System.currentTimeMillis();
        mAnimeLastTime = mGameProcessLastTime;
	}
	public void startOpening(){
		isGameing = false;
		mGameProcessLastTime = System.currentTimeMillis();
		mAnimeLastTime = mGameProcessLastTime;
	}

	@Override
	public void onChangeGameMode(GameMode mode){
		// The mode is recorded before the switch, because gameDraw and onMatrixMoveEnd read this
		// field.
		mGameMode = mode;
		switch(mode){
		case DEMO:
			mMainActivity.bgmPlay(GameBgm.DEMO);
			break;
		case STAGE_OPENING:
			mMainActivity.bgmPlay(GameBgm.GAMEING);
			startOpening();
			break;
		// No music change here: the game BGM already started at STAGE_OPENING.
		case GAMEING:
			startGame();
			break;
		case GAME_OVER:
			mMainActivity.bgmPlay(GameBgm.ENDING);
			break;
		case FINISH:
			// FINISH only notifies the end listener, and nothing happens if none is set.
			if(mOnGameEndListner != null)mOnGameEndListner.onGameEnd();
			break;
		default:
			break;
		}

	}
	@Override
	public void onMatrixMoveEnd() {
		if(mGameMode == null)return;
		switch(mGameMode){
		case GAMEING:
			mKotorinGameModel.checkMatrix();
			break;
		default:
			break;
		}
	}

	@Override
	public void doSound(GameSound sound){
		// Sounds from the model go straight to the shared resource player.
		mCommonResoureces.soundPlay(sound);
	}
    /**
     * onResize is called at the end of each surfaceChanged, after the bitmaps are rebuilt.
     */
    public interface OnResizeListner{
    	public void onResize();
    }

    /**
     * onGameEnd is called when the model reports FINISH.
     */
    public interface OnGameEndListner{
    	public void onGameEnd();
    }

}
