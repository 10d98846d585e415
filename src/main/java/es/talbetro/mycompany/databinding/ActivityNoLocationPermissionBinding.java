/*
 * Wraps the activity_no_location_permission layout, whose LinearLayout root holds one required
 * Button with id initApp. inflate builds the tree and bind fetches that button, failing at once
 * when it is absent.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityNoLocationPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button initApp;

  private ActivityNoLocationPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull Button initApp) {
    this.rootView = rootView;
    this.initApp = initApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_no_location_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoLocationPermissionBinding bind(@NonNull View rootView) {
    // With a single required view there is no labeled block: one lookup and one check, and the id
    // for the error message is known directly.
    Button initApp = ViewBindings.findChildViewById(rootView, R.id.initApp);
    if (initApp == null) {
      String missingId = rootView.getResources().getResourceName(R.id.initApp);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast assumes the layout's top element is a LinearLayout, matching the return type
    // of getRoot. Any other root class throws ClassCastException here.
    return new ActivityNoLocationPermissionBinding((LinearLayout) rootView, initApp);
  }
}
