/*
 * Gives typed access to the fragment_main_menu layout: three buttons (about, game start, settings)
 * and the title text under a RelativeLayout root. inflate parses the layout, optionally adds it to
 * a parent, and delegates to bind. bind finds each view by id and throws on the first absent one,
 * so a returned binding always has all four fields set.
 */
package jp.belsatec.android.kottorin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.belsatec.android.kottorin.R;

public final class FragmentMainMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAbout;

  @NonNull
  public final Button btnGameStart;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final TextView tvTitle;

  private FragmentMainMenuBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAbout,
      @NonNull Button btnGameStart, @NonNull Button btnSettings, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnGameStart = btnGameStart;
    this.btnSettings = btnSettings;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the root is returned unattached and bind
    // searches the layout's own tree.
    View root = inflater.inflate(R.layout.fragment_main_menu, parent, false);
    if (attachToParent) {
      // Adding the view here attaches the same root that bind wraps; a null parent with true
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups go btnAbout, btnGameStart, btnSettings, tvTitle. A break skips the constructor
    // with id still holding the view that was not found.
    missingId: {
      id = R.id.btnAbout;
      Button btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btnGameStart;
      Button btnGameStart = ViewBindings.findChildViewById(rootView, id);
      if (btnGameStart == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; another root type throws
      // ClassCastException.
      return new FragmentMainMenuBinding((RelativeLayout) rootView, btnAbout, btnGameStart,
          btnSettings, tvTitle);
    }
    // The message text is built from the resource name of the id that ended the search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
