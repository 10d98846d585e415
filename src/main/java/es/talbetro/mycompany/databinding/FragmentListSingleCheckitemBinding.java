/*
 * Wraps a single-check item list layout, a LinearLayout root that contains an appcompat
 * SearchView, a ProgressBar and a RecyclerView. Both inflate overloads inflate the layout and call
 * bind. bind locates the three children in order and returns the binding, or throws, naming the
 * first one it cannot find. Once constructed, the final fields keep referring to the same views.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class FragmentListSingleCheckitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchView actionSearch;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * This RecyclerView is located by recycler_list_items, an id distinct from the
   * recycler_list_products used by other list layouts.
   */
  @NonNull
  public final RecyclerView recyclerListItems;

  private FragmentListSingleCheckitemBinding(@NonNull LinearLayout rootView,
      @NonNull SearchView actionSearch, @NonNull ProgressBar progressbar,
      @NonNull RecyclerView recyclerListItems) {
    this.rootView = rootView;
    this.actionSearch = actionSearch;
    this.progressbar = progressbar;
    this.recyclerListItems = recyclerListItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The LinearLayout return type saves callers a cast when they use the root view.
    return rootView;
  }

  @NonNull
  public static FragmentListSingleCheckitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListSingleCheckitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent only to build layout params. The root is attached below,
    // and with attachToParent true a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_list_single_checkitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListSingleCheckitemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order action_search, progressbar, recycler_list_items, and the first null
    // jumps out with id still set. A missing progressbar, for example, reports R.id.progressbar
    // and skips the search for the RecyclerView.
    missingId: {
      id = R.id.action_search;
      SearchView actionSearch = ViewBindings.findChildViewById(rootView, id);
      if (actionSearch == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.recycler_list_items;
      RecyclerView recyclerListItems = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListItems == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentListSingleCheckitemBinding((LinearLayout) rootView, actionSearch,
          progressbar, recyclerListItems);
    }
    // The id is converted to its resource name so the exception states which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
