/*
 * Binds a layout with a single required MaterialButton under a LinearLayout root. inflate creates
 * the views and calls bind. bind returns a binding only if the activate_loc button exists, and
 * otherwise throws a NullPointerException naming that id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import es.talbetro.mycompany.R;

public final class ActivityBackgroundLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton activateLoc;

  private ActivityBackgroundLocationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton activateLoc) {
    this.rootView = rootView;
    this.activateLoc = activateLoc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackgroundLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackgroundLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand so that bind always gets the layout's root. A null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_background_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackgroundLocationBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.activate_loc;
      MaterialButton activateLoc = ViewBindings.findChildViewById(rootView, id);
      if (activateLoc == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout. Since only one view is checked, id
      // can only name activate_loc when the throw below is reached.
      return new ActivityBackgroundLocationBinding((LinearLayout) rootView, activateLoc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
