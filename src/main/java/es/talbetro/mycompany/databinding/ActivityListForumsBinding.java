/*
 * Binds the activity_list_forums layout, a LinearLayout root with one ListView, to final fields.
 * The two inflate methods produce the root and pass it to bind. bind looks up the platform id
 * android.R.id.list and throws a NullPointerException naming that id if the list is missing.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListForumsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView list;

  private ActivityListForumsBinding(@NonNull LinearLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListForumsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListForumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params. Attaching happens below and only on
    // request, so bind always sees the inflated root.
    View root = inflater.inflate(R.layout.activity_list_forums, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListForumsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.

    int id = android.R.id.list;
    // The search covers the views under rootView. A null return means no view carries
    // android.R.id.list.
    ListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout. A different root type makes this cast throw.
    return new ActivityListForumsBinding((LinearLayout) rootView, list);
  }
}
