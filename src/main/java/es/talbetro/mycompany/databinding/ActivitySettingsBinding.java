/*
 * Binds the activity_settings layout to typed fields: inflate creates the tree from a
 * LayoutInflater and passes its root to bind, which finds the recycler_settings child and stores
 * it with the LinearLayout root. The holder is immutable; getRoot supplies the view to show and
 * recyclerSettings the list.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerSettings;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerSettings) {
    this.rootView = rootView;
    this.recyclerSettings = recyclerSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the inflated root gets no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Adding the view here, after a detached inflate, keeps the returned root the layout's own
    // view; a true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view for the error message.
    int id;
    missingId: {
      RecyclerView recyclerSettings = ViewBindings.findChildViewById(rootView, R.id.recycler_settings);
      if (recyclerSettings == null) {
        id = R.id.recycler_settings;
        break missingId;
      }

      return new ActivitySettingsBinding((LinearLayout) rootView, recyclerSettings);
    }
    // Reached only through break; a missing recycler_settings yields "Missing required view with
    // ID: ...:id/recycler_settings".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
