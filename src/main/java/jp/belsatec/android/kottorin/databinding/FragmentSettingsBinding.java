/*
 * Gives typed access to the fragment_settings layout: the back and reset buttons, the BGM toggle
 * with its label, and two inner RelativeLayouts under a RelativeLayout root. inflate parses the
 * layout, adds it to the parent only on request, and passes the root to bind. bind looks up all
 * seven views by id, in order, and throws on the first one absent; a returned binding therefore
 * has every field set.
 */
package jp.belsatec.android.kottorin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.belsatec.android.kottorin.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final RelativeLayout layoutBgm;

  @NonNull
  public final RelativeLayout llSettings;

  @NonNull
  public final TextView textBgm;

  @NonNull
  public final ToggleButton tglBgmOn;

  @NonNull
  public final TextView tvTitle;

  private FragmentSettingsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnReset, @NonNull RelativeLayout layoutBgm,
      @NonNull RelativeLayout llSettings, @NonNull TextView textBgm,
      @NonNull ToggleButton tglBgmOn, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnReset = btnReset;
    this.layoutBgm = layoutBgm;
    this.llSettings = llSettings;
    this.textBgm = textBgm;
    this.tglBgmOn = tglBgmOn;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the root handed to bind is the layout's top view rather than
    // the parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // This manual attach runs only when the flag is true, and it throws NullPointerException if
      // parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The order is btnBack, btnReset, layoutBgm, llSettings, textBgm, tglBgmOn, tvTitle. For
    // example, if tglBgmOn alone is absent, the first five lookups succeed and the exception names
    // tglBgmOn.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.layoutBgm;
      RelativeLayout layoutBgm = ViewBindings.findChildViewById(rootView, id);
      if (layoutBgm == null) {
        break missingId;
      }

      id = R.id.llSettings;
      RelativeLayout llSettings = ViewBindings.findChildViewById(rootView, id);
      if (llSettings == null) {
        break missingId;
      }

      id = R.id.textBgm;
      TextView textBgm = ViewBindings.findChildViewById(rootView, id);
      if (textBgm == null) {
        break missingId;
      }

      id = R.id.tglBgmOn;
      // The lookup returns the view with the type the call site asks for, so the layout must
      // declare tglBgmOn as a ToggleButton or a subclass of it.
      ToggleButton tglBgmOn = ViewBindings.findChildViewById(rootView, id);
      if (tglBgmOn == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Built only after every lookup succeeds; the root must be a RelativeLayout for the cast to
      // pass.
      return new FragmentSettingsBinding((RelativeLayout) rootView, btnBack, btnReset, layoutBgm,
          llSettings, textBgm, tglBgmOn, tvTitle);
    }
    // The numeric id becomes its package:id/name form in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
