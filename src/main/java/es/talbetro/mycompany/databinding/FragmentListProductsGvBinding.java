/*
 * Binds the product list layout, a LinearLayout root with an appcompat SearchView, a ProgressBar
 * and a RecyclerView. Callers get an instance through inflate, which builds the tree and calls
 * bind, or through bind on a tree inflated elsewhere. bind resolves the three views in a fixed
 * order and builds the binding only when all are present. A missing view ends the search at once
 * with an exception naming it.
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

public final class FragmentListProductsGvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field type is the appcompat SearchView, so the view with this id must be that class for
   * the typed lookup to succeed.
   */
  @NonNull
  public final SearchView actionSearchProducts;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView recyclerListProducts;

  private FragmentListProductsGvBinding(@NonNull LinearLayout rootView,
      @NonNull SearchView actionSearchProducts, @NonNull ProgressBar progressbar,
      @NonNull RecyclerView recyclerListProducts) {
    this.rootView = rootView;
    this.actionSearchProducts = actionSearchProducts;
    this.progressbar = progressbar;
    this.recyclerListProducts = recyclerListProducts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // LinearLayout is returned instead of View, letting callers use the root without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentListProductsGvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListProductsGvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create matching layout params. The root is added
    // only by the explicit step below, and that step needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_list_products_gv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListProductsGvBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each id is stored before its lookup, so a break leaves the name to report. If
    // action_search_products and progressbar exist but recycler_list_products is absent, the
    // message names recycler_list_products.
    missingId: {
      id = R.id.action_search_products;
      SearchView actionSearchProducts = ViewBindings.findChildViewById(rootView, id);
      if (actionSearchProducts == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // The progressbar and recycler_list_products ids are shared with other layouts. The lookup
      // is limited to this root's descendants.
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.recycler_list_products;
      RecyclerView recyclerListProducts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListProducts == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new FragmentListProductsGvBinding((LinearLayout) rootView, actionSearchProducts,
          progressbar, recyclerListProducts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
