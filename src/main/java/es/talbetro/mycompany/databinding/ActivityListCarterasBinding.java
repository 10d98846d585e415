/*
 * Binds the activity_list_carteras layout, a RelativeLayout root with one ListView, to final
 * fields. The two inflate methods feed the inflated root to bind. bind finds the list under the
 * platform id android.R.id.list, and refuses to build an instance without it by throwing a
 * NullPointerException that names the id.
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

public final class ActivityListCarterasBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  private ActivityListCarterasBinding(@NonNull RelativeLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListCarterasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListCarterasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false yields layout params sized for that parent, while
    // returning the layout's own root for bind to inspect.
    View root = inflater.inflate(R.layout.activity_list_carteras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListCarterasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.

    int id = android.R.id.list;
    // Only descendants of rootView are searched. A null result means the layout has no view with
    // this id.
    ListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes the layout root is a RelativeLayout. A different root type throws
    // ClassCastException.
    return new ActivityListCarterasBinding((RelativeLayout) rootView, list);
  }
}
