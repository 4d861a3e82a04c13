/*
 * Collects the game's shared constants: integer indices for bird kinds and move directions,
 * preference keys, ad settings, and enums for character faces, background music, sound effects and
 * game modes.
 */
package jp.belsatec.android.kottorin;

public class Consts {

    /**
     * Kind indices run from 0 to 7, so KotoriKindCount (8) is one past the last index and can size
     * arrays indexed by kind.
     */
    public static final int KotoriKind01 = 0;
    public static final int KotoriKind02 = 1;
    public static final int KotoriKind03 = 2;
    public static final int KotoriKind04 = 3;
    public static final int KotoriKind05 = 4;
    public static final int KotoriKind06 = 5;
    public static final int KotoriKind07 = 6;
    public static final int KotoriKind08 = 7;
    public static final int KotoriKindCount = 8;

    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final String TEST_DEVICE_ID1 = "YOUR_TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_ID2 = "YOUR_TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_ID3 = "YOUR_TEST_DEVICE_ID_3";

    /**
     * Name of the SharedPreferences file; MainActivity stores the boolean PREF_BGM under it and
     * reads it with a default of true.
     */
    public static final String PREF_KEY = "KOTTORIN_PREF";
    public static final String PREF_BGM = "PREF_BGM";

    public static final boolean AD_ON = true;

    /**
     * DIR_NONE (0) means no direction; the four real directions use 1 to 4.
     */
    public static final int DIR_NONE = 0;
    public static final int DIR_UP = 1;
    public static final int DIR_DOWN = 2;
    public static final int DIR_LEFT = 3;
    public static final int DIR_RIGHT = 4;

    /**
     * Each face carries an int code equal to its position, and valueOf(int) maps a code back to
     * its face.
     */
    public static enum MaitaFaces {
        WALK01(0), WALK02(1), KNOCK(2),
        GRAD01(3), GRAD02(4),
        SLEEP01(5), SLEEP02(6)
        ;

        private int intValue;

        /**
         * MAX equals the number of constants (7) but is a plain static field, not derived from
         * values(), so it must be edited together with the constant list.
         */
        public static int MAX = 7;

        private MaitaFaces(int i){intValue = i;}

        public int getIntValue() {
            return intValue;
        }
        /**
         * Overloads the built-in valueOf(String); scans all constants and returns null for an
         * unmatched code, e.g. valueOf(7) gives null.
         */
        public static MaitaFaces valueOf(int p) {
            for (MaitaFaces e : values()) {
                if (e.getIntValue() == p) return e;
            }
            return null;
        }
    }
    public static enum KotoriFaces {
        NORMAL(0), ANGRY(1), SMILE(2), WAIT(3), CRISP(4), SURPRISE(5);

        private int intValue;
        /**
         * Same rule as MaitaFaces.MAX: 6 constants, codes 0 to 5, so valueOf(6) returns null.
         */
        public static int MAX = 6;
        private KotoriFaces(int i){intValue = i;}

        public int getIntValue() {
            return intValue;
        }
        public static KotoriFaces valueOf(int p) {
            for (KotoriFaces e : values()) {
                if (e.getIntValue() == p) return e;
            }
            return null;
        }
    }

    /**
     * MainActivity.bgmPlay maps DEMO, GAMEING and ENDING each to a MIDI asset; NOTHING only resets
     * the player.
     */
    public static enum GameBgm {NOTHING, DEMO, GAMEING, ENDING};

    /**
     * Every value here must have a matching entry in CommonResoureces' sound table.
     */
    public static enum GameSound {
        GAME, START, GAME_OVER,
        STAGE_CLEAR, NEXT_STAGE, GET_HISCORE,
        DONTMOVE, KOTTORIN, PIPPI, CHAIN,
        MULTIPLE, NYAN, NYAUNYAU, NYAN_NYAN_NYAN,
    };

    public static enum GameMode {

        IDLE,                // ゲームに入る前、非アクティブとき
        DEMO,                // ゲーム開始待ちでのデモ
        GAME_START,          // ゲーム開始
        STAGE_OPENING,       // Stage開始
        GAMEING,             // ゲーム中
        STAGE_CLEAR,         // ステージクリアー
        GAME_OVER,           // ゲームオーバー
        FINISH               // アプリ終了
    }
}
