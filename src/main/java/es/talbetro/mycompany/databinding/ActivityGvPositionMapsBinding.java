/*
 * Binds the activity_gv_position_maps layout, whose only exposed view is its ConstraintLayout
 * root; callers use inflate to build the tree or bind to wrap an existing one.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import es.talbetro.mycompany.R;

public final class ActivityGvPositionMapsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityGvPositionMapsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGvPositionMapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Adds the root to parent only when attachToParent is true, and in that case parent must not be
   * null.
   */
  @NonNull
  public static ActivityGvPositionMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gv_position_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGvPositionMapsBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null argument is rejected here
    // explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityGvPositionMapsBinding((ConstraintLayout) rootView);
  }
}
