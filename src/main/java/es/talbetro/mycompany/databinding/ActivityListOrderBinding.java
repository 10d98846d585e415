/*
 * Wraps the activity_list_order layout, which has a LinearLayout root and no child views bound to
 * fields. The inflate methods inflate the layout and pass the root to bind. bind only rejects a
 * null root and casts it, so getRoot is the sole access this holder offers.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.talbetro.mycompany.R;

public final class ActivityListOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityListOrderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens below when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_list_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListOrderBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only validation bind performs before the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout root to be a LinearLayout.
    return new ActivityListOrderBinding((LinearLayout) rootView);
  }
}
