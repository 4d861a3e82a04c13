/*
 * Gives typed access to the views of the activity_main layout. inflate parses the layout and
 * passes its root to bind. bind looks up the frame, the inner layout and the GameView by id, and
 * it either returns all three or throws with the name of the first one it could not find.
 */
package jp.belsatec.android.kottorin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.belsatec.android.kottorin.R;
import jp.belsatec.android.kottorin.view.GameView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout MainFrame;

  @NonNull
  public final LinearLayout MainLayout;

  @NonNull
  public final GameView gameView;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout MainFrame,
      @NonNull LinearLayout MainLayout, @NonNull GameView gameView) {
    this.rootView = rootView;
    this.MainFrame = MainFrame;
    this.MainLayout = MainLayout;
    this.gameView = gameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent set to false, so bind always receives the layout root itself;
    // the root is added to the parent by hand afterwards only when the caller asks for it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent is nullable, so asking to attach while passing a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the first view not
    // found, checked in the order MainFrame, MainLayout, gameView.
    missingId: {
      id = R.id.MainFrame;
      FrameLayout MainFrame = ViewBindings.findChildViewById(rootView, id);
      if (MainFrame == null) {
        break missingId;
      }

      id = R.id.MainLayout;
      LinearLayout MainLayout = ViewBindings.findChildViewById(rootView, id);
      if (MainLayout == null) {
        break missingId;
      }

      id = R.id.gameView;
      GameView gameView = ViewBindings.findChildViewById(rootView, id);
      if (gameView == null) {
        break missingId;
      }

      // Reached only when all three views were found; the cast needs the layout root to be a
      // LinearLayout, or it throws ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, MainFrame, MainLayout, gameView);
    }
    // getResourceName turns the numeric id into a package:id/name string for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
