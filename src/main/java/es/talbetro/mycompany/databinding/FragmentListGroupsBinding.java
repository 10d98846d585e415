/*
 * Binds the group list layout, a LinearLayout root, to its ProgressBar and RecyclerView. inflate
 * creates the tree and passes it to bind. bind resolves the progressbar first and then
 * recycler_list_products, building the binding only when both are present and otherwise throwing
 * with the name of the first id not found.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class FragmentListGroupsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView recyclerListProducts;

  private FragmentListGroupsBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressbar, @NonNull RecyclerView recyclerListProducts) {
    this.rootView = rootView;
    this.progressbar = progressbar;
    this.recyclerListProducts = recyclerListProducts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root typed as such, so callers can add it to a container or lay it
    // out without casting.
    return rootView;
  }

  @NonNull
  public static FragmentListGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent = true with a null parent throws at addView. The inflater itself never
    // attaches the root here.
    View root = inflater.inflate(R.layout.fragment_list_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListGroupsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // These two ids also appear in other bindings, but each lookup searches only this rootView's
      // descendants. A view with the same id in another layout does not satisfy it.
      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // If the progressbar was found but this RecyclerView was not, id now holds
      // R.id.recycler_list_products, and the error path names it.
      id = R.id.recycler_list_products;
      RecyclerView recyclerListProducts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListProducts == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentListGroupsBinding((LinearLayout) rootView, progressbar,
          recyclerListProducts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
