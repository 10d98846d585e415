/*
 * Wraps the incidences layout, a LinearLayout root holding one RecyclerView. Both inflate
 * overloads inflate the layout and call bind. bind finds the RecyclerView among the root's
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

public final class FragmentIncidencesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listIncidTeam;

  private FragmentIncidencesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listIncidTeam) {
    this.rootView = rootView;
    this.listIncidTeam = listIncidTeam;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is LinearLayout rather than View, so no cast is needed to use the root as a
    // layout.
    return rootView;
  }

  @NonNull
  public static FragmentIncidencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncidencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The root is attached explicitly below, and only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_incidences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncidencesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // With a single lookup, a break here can only mean R.id.listIncidTeam was not found, so that
    // is the name the exception reports.
    missingId: {
      id = R.id.listIncidTeam;
      RecyclerView listIncidTeam = ViewBindings.findChildViewById(rootView, id);
      if (listIncidTeam == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a LinearLayout.
      return new FragmentIncidencesBinding((LinearLayout) rootView, listIncidTeam);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
