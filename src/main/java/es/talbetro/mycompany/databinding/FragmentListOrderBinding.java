/*
 * Wraps the order list layout, a LinearLayout root that contains a nested LinearLayout, a
 * RecyclerView and an appcompat SearchView. The two inflate overloads inflate the layout and
 * delegate to bind. bind finds the three children in order and either returns the finished binding
 * or throws, naming the first child it could not find. The class holds only view references and
 * keeps no other state.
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

public final class FragmentListOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutList;

  @NonNull
  public final RecyclerView pList;

  /**
   * This is the androidx.appcompat SearchView, not android.widget.SearchView. The layout must use
   * the appcompat class, or the typed lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final SearchView simpleSearchView;

  private FragmentListOrderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutList, @NonNull RecyclerView pList,
      @NonNull SearchView simpleSearchView) {
    this.rootView = rootView;
    this.layoutList = layoutList;
    this.pList = pList;
    this.simpleSearchView = simpleSearchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The root is returned as LinearLayout instead of View, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentListOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params to the inflater. Attachment is done manually
    // afterwards, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_list_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListOrderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labelled block makes any failed lookup skip the remaining ones with id still set. For
    // example, a missing p_list leaves id as R.id.p_list, and simpleSearchView is never searched
    // for.
    missingId: {
      id = R.id.layout_list;
      LinearLayout layoutList = ViewBindings.findChildViewById(rootView, id);
      if (layoutList == null) {
        break missingId;
      }

      id = R.id.p_list;
      RecyclerView pList = ViewBindings.findChildViewById(rootView, id);
      if (pList == null) {
        break missingId;
      }

      id = R.id.simpleSearchView;
      SearchView simpleSearchView = ViewBindings.findChildViewById(rootView, id);
      if (simpleSearchView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new FragmentListOrderBinding((LinearLayout) rootView, layoutList, pList,
          simpleSearchView);
    }
    // The id is resolved to its resource name so the exception states which required view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
