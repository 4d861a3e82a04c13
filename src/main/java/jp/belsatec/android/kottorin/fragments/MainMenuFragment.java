/*
 * Shows the main menu. It inflates the layout, sets the shared label typeface on the title and
 * three buttons, and forwards each button click to a matching MainActivity method that starts the
 * game or switches screens. The activity reference is taken in onAttach and the resource object in
 * onCreate. Both run before onCreateView and any click, so the handlers can rely on them.
 */
package jp.belsatec.android.kottorin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.belsatec.android.kottorin.CommonResoureces;
import jp.belsatec.android.kottorin.MainActivity;
import jp.belsatec.android.kottorin.R;

/**
 * メインメニュー画面
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {

    /** This flag is log flag. */
    private static final boolean LOCAL_LOGV = false;
    /** TAG */
    private static final String TAG = MainMenuFragment.class.getSimpleName();
    /** アクティビティ */
    private MainActivity mMainActivity;
    /** 共通リソース */
    private CommonResoureces mCommonResoureces;
    /** フラグメントのルートビュー */
    private View mRoot;
    /** 各種ボタン */
    private Button mButtonStart;
    private Button mButtonSettings;
    private Button mButtonAbout;
    /** 画面タイトル */
    private TextView mTvTitle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is the attached activity at this point; the typeface getter is then used
        // four times in onCreateView.
        mCommonResoureces = CommonResoureces.getInstance(getContext());
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException unless the host is MainActivity; onClick depends
        // on this reference.
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_main_menu, container, false);
        mButtonStart = mRoot.findViewById(R.id.btnGameStart);
        // This fragment listens to all three buttons, and onClick tells them apart by id.
        mButtonStart.setOnClickListener(this);
        mButtonSettings = mRoot.findViewById(R.id.btnSettings);
        mButtonSettings.setOnClickListener(this);
        mButtonAbout = mRoot.findViewById(R.id.btnAbout);
        mButtonAbout.setOnClickListener(this);
        mTvTitle = mRoot.findViewById(R.id.tvTitle);

        mTvTitle.setTypeface(mCommonResoureces.getTypefaceLabel());
        mButtonStart.setTypeface(mCommonResoureces.getTypefaceLabel());
        mButtonSettings.setTypeface(mCommonResoureces.getTypefaceLabel());
        mButtonAbout.setTypeface(mCommonResoureces.getTypefaceLabel());

        return mRoot;
    }

    /**
     * Only defers to the superclass; no listeners or references are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        // The ids are distinct, so at most one branch runs per click, and a view matching none is
        // ignored.
        if (view.getId() == R.id.btnGameStart) {
            mMainActivity.clickGameStart();
        }
        if (view.getId() == R.id.btnSettings) {
            mMainActivity.changeSettingsFragment();
        }
        if (view.getId() == R.id.btnAbout) {
            mMainActivity.changeAboutFragment();
        }
    }
}
