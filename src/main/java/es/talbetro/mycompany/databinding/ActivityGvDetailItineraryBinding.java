/*
 * Wraps the detail itinerary layout, a LinearLayout root holding one ListView, in a holder built
 * by inflate or bind. bind looks up only the selectable list, so a layout without that ID makes it
 * throw a NullPointerException naming the ID.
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

public final class ActivityGvDetailItineraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView selectableList;

  private ActivityGvDetailItineraryBinding(@NonNull LinearLayout rootView,
      @NonNull ListView selectableList) {
    this.rootView = rootView;
    this.selectableList = selectableList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGvDetailItineraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGvDetailItineraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind always receives the layout's own root; addView then
    // attaches it when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_gv_detail_itinerary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGvDetailItineraryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.selectable_list;
      ListView selectableList = ViewBindings.findChildViewById(rootView, id);
      if (selectableList == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a view that is not a LinearLayout throws
      // ClassCastException after the list has been found.
      return new ActivityGvDetailItineraryBinding((LinearLayout) rootView, selectableList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
