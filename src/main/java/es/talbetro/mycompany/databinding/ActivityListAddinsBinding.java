/*
 * Gives typed access to the activity_list_addins layout, whose root is a RelativeLayout holding
 * one required ListView. Both inflate methods end in bind. bind looks up the platform id
 * android.R.id.list rather than an app id, and throws a NullPointerException naming that id when
 * the view is absent.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListAddinsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  private ActivityListAddinsBinding(@NonNull RelativeLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListAddinsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListAddinsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is left to the addView below, so bind
    // receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.activity_list_addins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListAddinsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.

    int id = android.R.id.list;
    ListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      // For this platform id the name resolves to android:id/list, which is what the message
      // reports.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout's root to be a RelativeLayout. Any other root type fails here
    // with a ClassCastException.
    return new ActivityListAddinsBinding((RelativeLayout) rootView, list);
  }
}
