/*
 * Holds typed references to the views of the activity_list_product layout: a LinearLayout root, a
 * RecyclerView and a SearchView. Callers either use one of the two inflate overloads, which both
 * end in bind, or pass an already inflated root straight to bind. bind resolves each required
 * child by id and builds the object only once all of them are found, so every public field is
 * non-null after construction. A missing view ends in a NullPointerException naming its resource
 * id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SearchView simpleSearchView;

  private ActivityListProductBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView list, @NonNull SearchView simpleSearchView) {
    this.rootView = rootView;
    this.list = list;
    this.simpleSearchView = simpleSearchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than parent, which
    // is what bind needs. parent still supplies layout params, and attaching is done by hand on
    // the next line.
    View root = inflater.inflate(R.layout.activity_list_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListProductBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.simpleSearchView;
      SearchView simpleSearchView = ViewBindings.findChildViewById(rootView, id);
      if (simpleSearchView == null) {
        break missingId;
      }

      return new ActivityListProductBinding((LinearLayout) rootView, list, simpleSearchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
