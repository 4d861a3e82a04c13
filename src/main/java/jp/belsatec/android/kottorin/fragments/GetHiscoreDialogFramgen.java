package jp.belsatec.android.kottorin.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.belsatec.android.kottorin.R;

/**
 * 新記録を出したときにハイスコアランキングに登録可能量を伝えるダイアログ
 */
public class GetHiscoreDialogFramgen extends DialogFragment {
    /** This flag is log flag. */
    private static final boolean LOCAL_LOGV = false;
    /** TAG */
    private static final String TAG = GetHiscoreDialogFramgen.class.getSimpleName();

    /** rank */
    private int mRank;
    /** score */
    private int mScore;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates, e.g. after a rotation, gets its record back.
        if (savedInstanceState != null) {
            mRank = savedInstanceState.getInt("rank");
            mScore = savedInstanceState.getInt("score");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_gethiscore));
        // getString with arguments fills rank first, then score, into the string resource.
        builder.setMessage(getString(R.string.gethiscore, mRank, mScore));
        builder.setNegativeButton("OK", null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rank", mRank);
        outState.putInt("score", mScore);
    }

    /**
     * 表示情報をセットする
     * @param rank rank
     * @param score score
     */
    public void setParam(final int rank, final int score) {
        // Call this before the dialog is shown. A new instance without it shows 0 for both.
        mRank = rank;
        mScore = score;
    }
}
