/*
 * Binds the communications layout, rooted in a NestedScrollView, to typed references to a
 * LinearLayout, a TextView and a RecyclerView. Both inflate overloads create the view tree and
 * hand it to bind. bind looks up the three children in a fixed order and either builds the binding
 * or throws, naming the first child it could not find. Because the fields are final, one instance
 * points at the same views for its whole lifetime.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class FragmentComunicationsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout comunications;

  @NonNull
  public final TextView letter;

  @NonNull
  public final RecyclerView listGroups;

  private FragmentComunicationsBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout comunications, @NonNull TextView letter,
      @NonNull RecyclerView listGroups) {
    this.rootView = rootView;
    this.comunications = comunications;
    this.letter = letter;
    this.listGroups = listGroups;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returning NestedScrollView rather than View lets callers work with the scroll container
    // directly.
    return rootView;
  }

  @NonNull
  public static FragmentComunicationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentComunicationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. A true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.fragment_comunications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentComunicationsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path while id still
    // holds the id that failed. For example, if comunications and letter exist but list_groups
    // does not, id is R.id.list_groups when the block exits, and the message names that resource.
    missingId: {
      id = R.id.comunications;
      LinearLayout comunications = ViewBindings.findChildViewById(rootView, id);
      if (comunications == null) {
        break missingId;
      }

      id = R.id.letter;
      TextView letter = ViewBindings.findChildViewById(rootView, id);
      if (letter == null) {
        break missingId;
      }

      id = R.id.list_groups;
      RecyclerView listGroups = ViewBindings.findChildViewById(rootView, id);
      if (listGroups == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a NestedScrollView.
      return new FragmentComunicationsBinding((NestedScrollView) rootView, comunications, letter,
          listGroups);
    }
    // getResourceName converts the numeric id into its package-qualified resource name for the
    // message. It throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
