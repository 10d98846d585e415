/*
 * Wraps the single-status list layout, a LinearLayout root holding one RecyclerView. Both inflate
 * paths produce the view tree and pass it to bind. bind finds the RecyclerView among the root's
 * descendants, or throws with its resource name when it is absent.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class FragmentListSingleStatusGvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerListSingleStatus;

  private FragmentListSingleStatusGvBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerListSingleStatus) {
    this.rootView = rootView;
    this.recyclerListSingleStatus = recyclerListSingleStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returning LinearLayout rather than View lets callers use the root as a layout directly.
    return rootView;
  }

  @NonNull
  public static FragmentListSingleStatusGvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListSingleStatusGvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching happens explicitly below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_list_single_status_gv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListSingleStatusGvBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Only one lookup is made, so a break here always means R.id.recycler_list_single_status was
    // not found under the root.
    missingId: {
      id = R.id.recycler_list_single_status;
      RecyclerView recyclerListSingleStatus = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListSingleStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout, even
      // when the RecyclerView was found.
      return new FragmentListSingleStatusGvBinding((LinearLayout) rootView,
          recyclerListSingleStatus);
    }
    // getResourceName gives the readable name of the missing id for the exception message. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
