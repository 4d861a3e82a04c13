/*
 * Shows the settings screen, with a BGM toggle, a high-score reset button and a back button, all
 * in the shared label typeface. The toggle's state is read from MainActivity each time the view is
 * built and written back on every click, so the activity holds the actual setting. Reset goes
 * through ConfirmFragment, a dialog whose OK button calls the activity's scoreReset, so scores are
 * cleared only after confirmation. Back is delegated to the activity, and the settings layout
 * swallows touches.
 */
package jp.belsatec.android.kottorin.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.belsatec.android.kottorin.CommonResoureces;
import jp.belsatec.android.kottorin.MainActivity;
import jp.belsatec.android.kottorin.R;

/**
 * 設定画面
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /** This flag is log flag. */
    private static final boolean LOCAL_LOGV = false;
    /** TAG */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /** 親アクティビティ */
    private MainActivity mMainActivity;
    /** 共通リソースクラス */
    private CommonResoureces mCommonResoureces;
    /** フラグメントのルートビュー */
    private View mRoot;
    /** 戻るボタン */
    private Button mButtonBack;
    /** BGM ON/OFFボタン */
    private ToggleButton mTglbBgm;
    /** ハイスコアリセットボタン */
    private Button mButtonReset;
    /** 画面表示ラベル '設定' */
    private TextView mTvTitle;
    /** 画面表示ラベル 'BGM再生' */
    private TextView mTvBgm;
    /** BGMのON/OFF情報 */
    private boolean mBgmOn;
    /** 全ボタン入れ */
    private RelativeLayout mSettingsLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the host is MainActivity, which supplies the BGM flag, scoreReset
        // and back.
        mMainActivity = (MainActivity) getActivity();
        mCommonResoureces = CommonResoureces.getInstance(mMainActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Read on every view creation, so returning to this screen shows the flag's current value;
        // later clicks do not update this field.
        mBgmOn = mMainActivity.getBgmFlag();
        mRoot = inflater.inflate(R.layout.fragment_settings, container, false);
        mTglbBgm = mRoot.findViewById(R.id.tglBgmOn);
        mTglbBgm.setChecked(mBgmOn);
        // A click listener rather than a checked-change listener, so the setChecked call above
        // does not write the flag back to the activity.
        mTglbBgm.setOnClickListener(this);
        mButtonReset = mRoot.findViewById(R.id.btnReset);
        mButtonReset.setOnClickListener(this);
        mButtonBack = mRoot.findViewById(R.id.btnBack);
        mButtonBack.setOnClickListener(this);
        mSettingsLayout = mRoot.findViewById(R.id.llSettings);
        // Touches on the layout's blank space are consumed in onTouch and stop there.
        mSettingsLayout.setOnTouchListener(this);
        mTvTitle = mRoot.findViewById(R.id.tvTitle);
        mTvBgm = mRoot.findViewById(R.id.textBgm);

        mTglbBgm.setTypeface(mCommonResoureces.getTypefaceLabel());
        mButtonReset.setTypeface(mCommonResoureces.getTypefaceLabel());
        mButtonBack.setTypeface(mCommonResoureces.getTypefaceLabel());
        mTvTitle.setTypeface(mCommonResoureces.getTypefaceLabel());
        mTvBgm.setTypeface(mCommonResoureces.getTypefaceLabel());

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.tglBgmOn) {
            // ToggleButton flips its checked state before click listeners run, so isChecked() is
            // already the new value, for example true right after turning BGM on.
            mMainActivity.setBgmFlag(mTglbBgm.isChecked());
        }
        if (view.getId() == R.id.btnReset) {
            // A new dialog is built for each press, and the reset itself happens only in its OK
            // handler. Title and message must be set before show so that onCreateDialog has them.
            final ConfirmFragment fg = new ConfirmFragment();
            fg.setMessage(getString(R.string.lbl_confirm), getString(R.string.mes_score_reset));
            // Shown through the activity's fragment manager under the tag "dialog", not through
            // this fragment's child manager.
            fg.show(mMainActivity.getSupportFragmentManager(), "dialog");
        }
        if (view.getId() == R.id.btnBack) {
            // Navigation is delegated to the activity.
            mMainActivity.back();
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning true only for the settings layout marks the touch as handled there; for other
        // views it continues.
        if (view.getId() == R.id.llSettings) {
            return true;
        }
        return false;
    }

    /**
     * 確認ダイアログ
     */
    public static class ConfirmFragment extends DialogFragment {
        /**
         * The texts shown in the dialog, null until setMessage runs or a saved state restores
         * them. The class is static so the framework can recreate it without an enclosing
         * instance.
         */
        private String mTitle;
        private String mMessage;

        /**
         * Call before show; both values are also saved in onSaveInstanceState, so a recreated
         * dialog keeps them.
         */
        public void setMessage(final String title, final String message) {
            mTitle = title;
            mMessage = message;
        }

        /**
         * Saves both texts under the same keys that onCreateDialog reads back.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("title", mTitle);
            outState.putString("message", mMessage);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A dialog that the system recreates, e.g. after a rotation, gets its texts back.
            if (savedInstanceState != null) {
                mTitle = savedInstanceState.getString("title");
                mMessage = savedInstanceState.getString("message");
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(mTitle);
            builder.setMessage(mMessage);
            // The activity is looked up when OK is pressed, not when the dialog is built, so after
            // recreation the current MainActivity receives scoreReset.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).scoreReset();
                }
            });
            // A null listener just dismisses the dialog and leaves the scores unchanged.
            builder.setNegativeButton("Cancel", null);
            return builder.create();
        }
    }
}
