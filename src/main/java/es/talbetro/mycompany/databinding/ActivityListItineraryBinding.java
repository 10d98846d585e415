/*
 * Binds the activity_list_itinerary layout, a LinearLayout root with one ListView, to final
 * fields. Both inflate methods finish in bind. bind looks up the platform id android.R.id.list,
 * and throws a NullPointerException naming that id when the view is missing.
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

public final class ActivityListItineraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView list;

  private ActivityListItineraryBinding(@NonNull LinearLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListItineraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListItineraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. Attaching is done by the addView below so that
    // bind receives the inflated root.
    View root = inflater.inflate(R.layout.activity_list_itinerary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListItineraryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.

    int id = android.R.id.list;
    ListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      // getResourceName gives android:id/list for this platform id, so the message points at the
      // list.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root other than LinearLayout fails here with ClassCastException.
    return new ActivityListItineraryBinding((LinearLayout) rootView, list);
  }
}
