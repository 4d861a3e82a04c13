/*
 * Decodes the face drawables for each Kotori kind and the seven Maita frames once, shrinks them to
 * fixed sizes and serves them from one process-wide instance. The first getInstance(context,
 * width, height) call runs the constructor, which does all the decoding: each image passes through
 * resizeBmp, Kotori images to the given size and Maita images to twice that size. The results are
 * stored in one KotoriFaceImages holder per kind and in a single MaitaImages holder. Getters then
 * pick bitmaps by enum, and release() recycles every bitmap, after which the getters return null.
 */
package jp.belsatec.android.kottorin.managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.util.EnumSet;

import jp.belsatec.android.kottorin.Consts.KotoriFaces;
import jp.belsatec.android.kottorin.Consts.MaitaFaces;
import jp.belsatec.android.kottorin.R;
import jp.belsatec.android.kottorin.models.KotoriKind;

public class ImageManager {
	private static final String TAG = "ImageManager";
	private static final boolean LOCAL_LOGV = false;

	private static ImageManager mImageManager = null;

	/**
	 * Holds one scaled bitmap per KotoriFaces value for a single kind; a field stays null until it
	 * is set and is null again after release().
	 */
	public class KotoriFaceImages {
		private Bitmap mNormal;
		private Bitmap mAngry;
		private Bitmap mSurprise;
		private Bitmap mWait;
		private Bitmap mSmile;
		private Bitmap mCrisp;

		/**
		 * A face without a case falls through to the normal image; a null face throws
		 * NullPointerException from the switch.
		 */
		public Bitmap getFaceImage(KotoriFaces face) {
			switch (face) {
			case NORMAL:
				return mNormal;
			case ANGRY:
				return mAngry;
			case SURPRISE:
				return mSurprise;
			case WAIT:
				return mWait;
			case SMILE:
				return mSmile;
			case CRISP:
				return mCrisp;
			}
			return mNormal;
		}

		/**
		 * A face with no case changes nothing; the bitmap previously held for the face is replaced
		 * without being recycled.
		 */
		public void setKotoriFaceImages(KotoriFaces face, Bitmap image) {
			switch (face) {
			case NORMAL:
				this.mNormal = image;
				break;
			case ANGRY:
				this.mAngry = image;
				break;
			case SURPRISE:
				this.mSurprise = image;
				break;
			case WAIT:
				this.mWait = image;
				break;
			case SMILE:
				this.mSmile = image;
				break;
			case CRISP:
				this.mCrisp = image;
				break;
			}
		}

		/**
		 * Each held bitmap is recycled and its field cleared, so a second call does nothing and
		 * later getFaceImage calls return null.
		 */
		public void release() {
			if (mNormal != null) {
				mNormal.recycle();
				mNormal = null;
			}
			if (mAngry != null) {
				mAngry.recycle();
				mAngry = null;
			}
			if (mSurprise != null) {
				mSurprise.recycle();
				mSurprise = null;
			}
			if (mWait != null) {
				mWait.recycle();
				mWait = null;
			}
			if (mSmile != null) {
				mSmile.recycle();
				mSmile = null;
			}
			if (mCrisp != null) {
				mCrisp.recycle();
				mCrisp = null;
			}
		}
	}

	/**
	 * Same pattern as KotoriFaceImages, for the seven Maita frames; an unmatched value falls back
	 * to the first walk frame.
	 */
	public class MaitaImages {
		private Bitmap mWalk01;
		private Bitmap mWalk02;
		private Bitmap mKnock;
		private Bitmap mGrad01;
		private Bitmap mGrad02;
		private Bitmap mSleep01;
		private Bitmap mSleep02;

		public Bitmap getImage(MaitaFaces face) {
			switch (face) {
			case WALK01:
				return mWalk01;
			case WALK02:
				return mWalk02;
			case KNOCK:
				return mKnock;
			case GRAD01:
				return mGrad01;
			case GRAD02:
				return mGrad02;
			case SLEEP01:
				return mSleep01;
			case SLEEP02:
				return mSleep02;
			}
			return mWalk01;
		}

		public void setImages(MaitaFaces face, Bitmap image) {
			switch (face) {
			case WALK01:
				this.mWalk01 = image;
				break;
			case WALK02:
				this.mWalk02 = image;
				break;
			case KNOCK:
				this.mKnock = image;
				break;
			case GRAD01:
				this.mGrad01 = image;
				break;
			case GRAD02:
				this.mGrad02 = image;
				break;
			case SLEEP01:
				this.mSleep01 = image;
				break;
			case SLEEP02:
				this.mSleep02 = image;
				break;
			}
		}

		public void release() {
			if (mWalk01 != null) {
				mWalk01.recycle();
				mWalk01 = null;
			}
			if (mWalk02 != null) {
				mWalk02.recycle();
				mWalk02 = null;
			}
			if (mKnock != null) {
				mKnock.recycle();
				mKnock = null;
			}
			if (mGrad01 != null) {
				mGrad01.recycle();
				mGrad01 = null;
			}
			if (mGrad02 != null) {
				mGrad02.recycle();
				mGrad02 = null;
			}
			if (mSleep01 != null) {
				mSleep01.recycle();
				mSleep01 = null;
			}
			if (mSleep02 != null) {
				mSleep02.recycle();
				mSleep02 = null;
			}
		}
	}

	private Context mContext;
	private static Resources mResources;

	private static final String KOTORI_WHITE = "white";
	private static final String KOTORI_BLACK = "black";
	/**
	 * Each colour row lists drawables in the order normal, angry, smile, wait, kiri, surprise;
	 * getKotoriImageInit picks an entry by KotoriFaces.getIntValue(), so that enum's numbering
	 * must follow this order.
	 */
	private static final int[] KOTORI_IMAGES_01 = { R.drawable.red_normal,
			R.drawable.red_angry, R.drawable.red_smile, R.drawable.red_wait,
			R.drawable.red_kiri, R.drawable.red_surprise };
	private static final String KOTORI_RED = "red";
	private static final int[] KOTORI_IMAGES_02 = { R.drawable.green_normal,
			R.drawable.green_angry, R.drawable.green_smile,
			R.drawable.green_wait, R.drawable.green_kiri,
			R.drawable.green_surprise };
	private static final String KOTORI_GREEN = "green";
	private static final int[] KOTORI_IMAGES_03 = { R.drawable.purple_normal,
			R.drawable.purple_angry, R.drawable.purple_smile,
			R.drawable.purple_wait, R.drawable.purple_kiri,
			R.drawable.purple_surprise };
	private static final String KOTORI_PURPLE = "purple";
	private static final int[] KOTORI_IMAGES_04 = { R.drawable.yellow_normal,
			R.drawable.yellow_angry, R.drawable.yellow_smile,
			R.drawable.yellow_wait, R.drawable.yellow_kiri,
			R.drawable.yellow_surprise };
	private static final String KOTORI_YELLOW = "yellow";
	private static final int[] KOTORI_IMAGES_05 = { R.drawable.brown_normal,
			R.drawable.brown_angry, R.drawable.brown_smile,
			R.drawable.brown_wait, R.drawable.brown_kiri,
			R.drawable.brown_surprise };
	private static final String KOTORI_BROWN = "brown";
	private static final int[] KOTORI_IMAGES_06 = { R.drawable.orange_normal,
			R.drawable.orange_angry, R.drawable.orange_smile,
			R.drawable.orange_wait, R.drawable.orange_kiri,
			R.drawable.orange_surprise };
	private static final String KOTORI_ORANGE = "orange";
	private static final int[] KOTORI_IMAGES_07 = { R.drawable.white_normal,
			R.drawable.white_angry, R.drawable.white_smile,
			R.drawable.white_wait, R.drawable.white_kiri,
			R.drawable.white_surprise };
	private static final int[] KOTORI_IMAGES_08 = { R.drawable.black_normal,
			R.drawable.black_angry, R.drawable.black_smile,
			R.drawable.black_wait, R.drawable.black_kiri,
			R.drawable.black_surprise };

	private static final String TESTFILE_NORMAL = "_normal.png";
	private static final String TESTFILE_ANGRY = "_angry.png";
	private static final String TESTFILE_SMILE = "_smile.png";
	private static final String TESTFILE_WAIT = "_wait.png";
	private static final String TESTFILE_KIRI = "_kiri.png";
	private static final String TESTFILE_SURPRISE = "_surprise.png";

	/**
	 * Indexed by MaitaFaces.getIntValue(); its length also bounds the constructor's Maita loop.
	 */
	private static final int[] MAITA_IMAGES = { R.drawable.maita_walk_0,
			R.drawable.maita_walk_1, R.drawable.maita_knock,
			R.drawable.maita_glad_0, R.drawable.maita_glad_1,
			R.drawable.maita_sleep_0, R.drawable.maita_sleep_1 };

	/**
	 * Row i serves the KotoriKind whose getIntValue() is i.
	 */
	private static final int[][] KOTORI_IMAGES = { KOTORI_IMAGES_01,
			KOTORI_IMAGES_02, KOTORI_IMAGES_03, KOTORI_IMAGES_04,
			KOTORI_IMAGES_05, KOTORI_IMAGES_06, KOTORI_IMAGES_08,
			KOTORI_IMAGES_07 };

	/**
	 * Only its length is read here: it fixes how many KotoriFaceImages holders the constructor
	 * creates, which must not exceed the rows in KOTORI_IMAGES.
	 */
	private static final String[] sKotoriKinds = { "red", "green", "purple",
			"yellow", "brown", "orange", "white", "black" };

	private KotoriFaceImages[] mKotoriFaceImages; // 画像を保持する変数
	/**
	 * Target size for Kotori images, fixed by the first getInstance call; the Maita size is double
	 * these values.
	 */
	private int mKotoriWidth;
	private int mKotoriHeight;

	private int mMaitaWidth;
	private int mMaitaHeight;
	private MaitaImages mMaitaImages;

	private String getFacePostfix(KotoriFaces face) {
		switch (face) {
		case NORMAL:
			return TESTFILE_NORMAL;
		case ANGRY:
			return TESTFILE_ANGRY;
		case SURPRISE:
			return TESTFILE_SURPRISE;
		case WAIT:
			return TESTFILE_WAIT;
		case SMILE:
			return TESTFILE_SMILE;
		case CRISP:
			return TESTFILE_KIRI;
		default:
			return TESTFILE_NORMAL;
		}
	}

	/**
	 * Width and height matter only on the first call, which also does all decoding on the calling
	 * thread; later calls return the existing instance and ignore every argument.
	 */
	public static ImageManager getInstance(Context context, int width,
			int height) {
		if (mImageManager == null) {
			mImageManager = new ImageManager(context, width, height);
		}
		return mImageManager;
	}

	/**
	 * Returns null until the three-argument overload has run once.
	 */
	public static ImageManager getInstance() {
		return mImageManager;
	}

	private ImageManager(Context context, int KWidth, int KHeight) {
		this.mContext = context;
		mResources = mContext.getResources();

		mKotoriWidth = KWidth;
		mKotoriHeight = KHeight;

		// Example: a 64x64 Kotori size gives 128x128 Maita frames.
		mMaitaWidth = mKotoriWidth * 2;
		mMaitaHeight = mKotoriHeight * 2;

		mKotoriFaceImages = new KotoriFaceImages[sKotoriKinds.length];
		mMaitaImages = new MaitaImages();

		// Kind i is KotoriKind.valueOf(i) and its faces are filled in KotoriFaces.valueOf(j)
		// order, so both enums' integer mappings must line up with the resource tables; a face
		// that failed to load is stored as null.
		for (int i = 0; i < mKotoriFaceImages.length; ++i) {
			mKotoriFaceImages[i] = new KotoriFaceImages();
			final Bitmap[] faces = getKotorinImages(KotoriKind.valueOf(i));
			for (int j = 0; j < KotoriFaces.MAX; j++) {
				mKotoriFaceImages[i].setKotoriFaceImages(KotoriFaces.valueOf(j), faces[j]);
			}
		}
		// getMaitaImageInit already returns a bitmap scaled to the Maita size; it is passed
		// through resizeBmp once more to the same width and then recycled, so only the final copy
		// is kept.
		for (int i = 0; i < MAITA_IMAGES.length; i++) {
			Bitmap image = getMaitaImageInit(MaitaFaces.valueOf(i));
			Bitmap imgExtract = resizeBmp(image, mMaitaWidth, mMaitaHeight, 0);
			image.recycle();
			image = null;
			mMaitaImages.setImages(MaitaFaces.valueOf(i), imgExtract);
		}

	}

	/**
	 * The array length is the number of KotoriFaces constants; an entry is null when the row has
	 * no drawable at that index or decoding fails, and either case is only logged.
	 */
	private Bitmap[] getKotorinImages(KotoriKind kind) {
		final int count = EnumSet.allOf(KotoriFaces.class).size();
		Bitmap[] faces = new Bitmap[count];
		for (int i = 0; i < faces.length; ++i) {
			faces[i] = getKotoriImageInit(kind, KotoriFaces.valueOf(i));
			if (faces[i] == null) {
				Log.v(TAG, "faces[i] is null i:" + i);
			}
		}
		return faces;
	}

	/**
	 * Returns null if the kind's holder is missing; after release() the holder returns null for
	 * every face.
	 */
	public Bitmap getKotoriImage(KotoriKind kind, KotoriFaces face) {
		int index = kind.getIntValue();
		if (mKotoriFaceImages[index] == null) {
			return null;
		}
		return mKotoriFaceImages[index].getFaceImage(face);
	}

	private Bitmap getKotoriImageInit(KotoriKind kind, KotoriFaces face) {
		int index = kind.getIntValue();
		int[] kotoriImages = KOTORI_IMAGES[index];
		int fc = face.getIntValue();
		// A face index past the end of the row, e.g. 6 when the row has six drawables, yields null
		// instead of an out-of-bounds read.
		if (fc >= kotoriImages.length)
			return null;

		Bitmap image = BitmapFactory.decodeResource(mResources,
				kotoriImages[fc]);
		if (image == null) {
			Log.e(TAG, "BITMAP NULL:" + fc);
			return null;
		}
		return resizeBmp(image, mKotoriWidth, mKotoriHeight, 0);
	}

	/**
	 * Returns null when decoding fails; there is no bounds check here, so an index past the seven
	 * table entries throws.
	 */
	private Bitmap getMaitaImageInit(MaitaFaces face) {
		Bitmap image = BitmapFactory.decodeResource(mResources,
				MAITA_IMAGES[face.getIntValue()]);
		if (image == null) {
			return null;
		}
		return resizeBmp(image, mMaitaWidth, mMaitaHeight, 0);
	}

	/**
	 * Scales src so that its width becomes width, in three equal steps that keep the aspect ratio,
	 * since only the width ratio sets the factor. Each intermediate bitmap is recycled once the
	 * next one has been made.
	 */
	private Bitmap resizeBmp(Bitmap src, int width, int height, float angle) {
		double ratio = (double) width / src.getWidth();

		// scale in several smaller steps for smoother results
		int reScale = 3;
		// The per-step factor is the cube root of the overall ratio, e.g. 240 px to 60 px gives
		// ratio 0.25 and a step of about 0.63, so the width goes roughly 240, 151, 95, 60.
		float scale = (float) Math.exp(Math.log(ratio) / reScale);
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		matrix.postTranslate(src.getWidth(), src.getHeight());

		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);

		// setScale replaces the earlier rotation and translation, so each loop pass only scales.
		matrix .setScale(scale, scale);
		for (int i = 0; i < reScale; i++) {
			Bitmap preBmp = bmp;
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			preBmp.recycle();
			preBmp = null;
		}

		return bmp;
	}

	/**
	 * Recycles every cached bitmap; the singleton reference stays set, so getInstance keeps
	 * returning this instance, whose getters now return null.
	 */
	public void release() {
		if (mMaitaImages != null) {
			mMaitaImages.release();
		}
		if (mKotoriFaceImages != null) {
			for (int i = 0; i < mKotoriFaceImages.length; ++i) {
				mKotoriFaceImages[i].release();
			}
		}
	}

	public Bitmap getMaitaImage(MaitaFaces face) {
		return mMaitaImages.getImage(face);
	}

	public int getKotoriWidth() {
		return mKotoriWidth;
	}

	public int getKotoriHeight() {
		return mKotoriHeight;
	}

	public int getMaitaWidth() {
		return mMaitaWidth;
	}

	public int getMaitaHeight() {
		return mMaitaHeight;
	}

}
