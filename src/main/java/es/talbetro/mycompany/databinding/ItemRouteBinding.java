/*
 * Gives typed access to the five required children of the item_route layout. Both inflate
 * overloads inflate the layout without attaching it, add the root to the parent only when asked,
 * and then pass it to bind. bind looks up each child by id in a fixed order and builds the binding
 * only when all five are found. Otherwise it throws a NullPointerException that names the first
 * missing id, so a binding never holds a null field.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

/**
 * Five required children of R.layout.item_route. layout is a LinearLayout nested inside the
 * LinearLayout root and holds the four texts of a route.
 */
public final class ItemRouteBinding implements ViewBinding {
  /**
   * The view that was inflated or passed to bind, returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView ipdv;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView priority;

  private ItemRouteBinding(@NonNull LinearLayout rootView, @NonNull TextView distance,
      @NonNull TextView ipdv, @NonNull LinearLayout layout, @NonNull TextView name,
      @NonNull TextView priority) {
    this.rootView = rootView;
    this.distance = distance;
    this.ipdv = ipdv;
    this.layout = layout;
    this.name = name;
    this.priority = priority;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with false so that the parent only supplies layout params; the
    // attach is done by the explicit addView below.
    View root = inflater.inflate(R.layout.item_route, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing a child fails at inflate time rather than
    // when the field is first used.
    return bind(root);
  }

  @NonNull
  public static ItemRouteBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed. For
      // example, if ipdv is absent, id equals R.id.ipdv and the message names that id.
      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.ipdv;
      TextView ipdv = ViewBindings.findChildViewById(rootView, id);
      if (ipdv == null) {
        break missingId;
      }

      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.priority;
      TextView priority = ViewBindings.findChildViewById(rootView, id);
      if (priority == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemRouteBinding((LinearLayout) rootView, distance, ipdv, layout, name, priority);
    }
    // Turns the numeric id into its full resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
