/*
 * Shows the about screen. It inflates the layout, applies the shared label typeface and fills in
 * the installed version name. It also answers two clicks: one opens a web page through a browser
 * intent, and the other asks the host activity to go back. The resource object fetched in onCreate
 * is used in onCreateView, which the fragment lifecycle calls afterwards. The host must be
 * MainActivity, since the activity reference is cast to it.
 */
package jp.belsatec.android.kottorin.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.belsatec.android.kottorin.CommonResoureces;
import jp.belsatec.android.kottorin.MainActivity;
import jp.belsatec.android.kottorin.R;

/**
 * このアプリについて画面
 */
public class AboutFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

    /** 親アクティビティ */
    private MainActivity mMainActivity;
    /** 自身のフラグメントのルートビュー */
    private View mRoot;
    /** 戻るボタン */
    private Button mButtonBack;
    /** 共通リソースクラス */
    private CommonResoureces mCommonResoureces;
    /** ゲームバージョン表示 */
    private TextView mVersionView;
    /** 画面タイトル表示ラベル */
    private TextView mTvTitle;
    /** クレジット表示ラベル */
    private TextView mTvKonabe;
    /** クレジットボタン枠 */
    private View mKonabe;

    /**
     * initialize View
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other host; the reference is kept for the
        // back call in onClick.
        mMainActivity = (MainActivity) getActivity();
        // Fetched once here and read in onCreateView for the label typeface.
        mCommonResoureces = CommonResoureces.getInstance(mMainActivity.getApplicationContext());
    }

    /**
     * initialize View
     *
     * @param inflater layout inflater
     * @param container fragment container
     * @param savedInstanceState saved state
     * @return rootview of fragment
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        mRoot = inflater.inflate(R.layout.fragment_about, container, false);
        mVersionView = mRoot.findViewById(R.id.version);
        mButtonBack = mRoot.findViewById(R.id.btnBack);
        mButtonBack.setOnClickListener(this);
        mTvTitle = mRoot.findViewById(R.id.tvTitle);
        mTvKonabe = mRoot.findViewById(R.id.tvKonabe);
        mKonabe = mRoot.findViewById(R.id.konabeFrame);
        mKonabe.setOnClickListener(this);

        mTvTitle.setTypeface(mCommonResoureces.getTypefaceLabel());
        mButtonBack.setTypeface(mCommonResoureces.getTypefaceLabel());

        PackageInfo packageInfo = null;
        try {
            // The package name is fixed here rather than taken from the context. If the installed
            // id differs, NameNotFoundException is thrown, only printed, and packageInfo stays
            // null.
            packageInfo = getActivity().getPackageManager().getPackageInfo("jp.belsatec.android.kottorin", PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the lookup failed, the version view keeps whatever text the layout gives it; for
        // example, versionName 1.2 is shown as "version : 1.2".
        if (packageInfo != null) {
            final String version = "version : " + packageInfo.versionName;
            mVersionView.setText(version);
        }

        // Together with onTouch, this makes the root consume every touch landing on it, so taps on
        // blank areas do not reach views behind this screen.
        mRoot.setOnTouchListener(this);
        return mRoot;
    }

    /**
     * webブラウザを使って指定したサイトを開く
     * @param url 開くサイト
     */
    private void intentBrowser(final String url) {
        // The URL is handed to whatever app handles ACTION_VIEW for it, normally a browser.
        final Uri uri = Uri.parse(url);
        final Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Only the root claims the event; returning false for any other view lets normal handling
        // continue.
        if (view == mRoot) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View view) {
        // The credit frame opens a fixed external page. Each view has one id, so at most one of
        // these branches runs per click.
        if (view.getId() == R.id.konabeFrame) {
            intentBrowser("https://twitter.com/example_illustrator");
        }

        if (view.getId() == R.id.btnBack) {
            // Navigation is left to the activity; the return ends handling for this click.
            mMainActivity.back();
            return;
        }
    }
}
