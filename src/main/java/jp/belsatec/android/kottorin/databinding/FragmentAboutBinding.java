/*
 * Gives typed access to the seven views of the fragment_about layout: the title and name texts,
 * the back button and the text frame. inflate parses the layout and passes its root to bind. bind
 * looks each view up by id in a fixed order. It returns a binding only when every view exists, and
 * otherwise it throws an exception naming the first absent one.
 */
package jp.belsatec.android.kottorin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.belsatec.android.kottorin.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appname;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final LinearLayout konabeFrame;

  @NonNull
  public final TextView konabetext;

  @NonNull
  public final TextView tvKonabe;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView version;

  private FragmentAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView appname,
      @NonNull Button btnBack, @NonNull LinearLayout konabeFrame, @NonNull TextView konabetext,
      @NonNull TextView tvKonabe, @NonNull TextView tvTitle, @NonNull TextView version) {
    this.rootView = rootView;
    this.appname = appname;
    this.btnBack = btnBack;
    this.konabeFrame = konabeFrame;
    this.konabetext = konabetext;
    this.tvKonabe = tvKonabe;
    this.tvTitle = tvTitle;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is always the layout root that bind
    // expects, whatever parent is passed.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation; a true flag with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The checks run in the order appname, btnBack, konabeFrame, konabetext, tvKonabe, tvTitle,
    // version. The id is set before each search, so if both konabetext and version are absent the
    // message names konabetext, the first one reached.
    missingId: {
      id = R.id.appname;
      TextView appname = ViewBindings.findChildViewById(rootView, id);
      if (appname == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.konabeFrame;
      LinearLayout konabeFrame = ViewBindings.findChildViewById(rootView, id);
      if (konabeFrame == null) {
        break missingId;
      }

      id = R.id.konabetext;
      TextView konabetext = ViewBindings.findChildViewById(rootView, id);
      if (konabetext == null) {
        break missingId;
      }

      id = R.id.tvKonabe;
      TextView tvKonabe = ViewBindings.findChildViewById(rootView, id);
      if (tvKonabe == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root cast requires a LinearLayout at the
      // top of the layout.
      return new FragmentAboutBinding((LinearLayout) rootView, appname, btnBack, konabeFrame,
          konabetext, tvKonabe, tvTitle, version);
    }
    // The numeric id is turned into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
