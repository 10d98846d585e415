/*
 * Binds the item_mark layout to its root LinearLayout and eight children: a SwitchCompat, a nested
 * LinearLayout, an ImageView and five TextViews. The inflate overloads inflate the layout and pass
 * its root to bind. bind can also take a view inflated elsewhere. bind looks up all eight children
 * in a fixed order and returns a binding only when each is found. The first missing one makes it
 * throw a NullPointerException naming that id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ItemMarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat isVisited;

  @NonNull
  public final LinearLayout markClient;

  @NonNull
  public final ImageView markColor;

  @NonNull
  public final TextView markComment;

  @NonNull
  public final TextView markDistance;

  @NonNull
  public final TextView markHour;

  @NonNull
  public final TextView markName;

  @NonNull
  public final TextView markPoid;

  private ItemMarkBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat isVisited,
      @NonNull LinearLayout markClient, @NonNull ImageView markColor,
      @NonNull TextView markComment, @NonNull TextView markDistance, @NonNull TextView markHour,
      @NonNull TextView markName, @NonNull TextView markPoid) {
    this.rootView = rootView;
    this.isVisited = isVisited;
    this.markClient = markClient;
    this.markColor = markColor;
    this.markComment = markComment;
    this.markDistance = markDistance;
    this.markHour = markHour;
    this.markName = markName;
    this.markPoid = markPoid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false returns the layout's root rather than the parent, which bind needs to find the
    // children and cast correctly.
    View root = inflater.inflate(R.layout.item_mark, parent, false);
    // attachToParent true with a null parent would fail here, so a parent is required in that
    // case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMarkBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run isVisited, mark_client, mark_color, mark_comment, mark_distance, mark_hour,
    // mark_name, mark_poid; if mark_color and mark_poid are both absent, the exception names
    // mark_color.
    missingId: {
      id = R.id.isVisited;
      SwitchCompat isVisited = ViewBindings.findChildViewById(rootView, id);
      if (isVisited == null) {
        break missingId;
      }

      id = R.id.mark_client;
      LinearLayout markClient = ViewBindings.findChildViewById(rootView, id);
      if (markClient == null) {
        break missingId;
      }

      id = R.id.mark_color;
      ImageView markColor = ViewBindings.findChildViewById(rootView, id);
      if (markColor == null) {
        break missingId;
      }

      id = R.id.mark_comment;
      TextView markComment = ViewBindings.findChildViewById(rootView, id);
      if (markComment == null) {
        break missingId;
      }

      id = R.id.mark_distance;
      TextView markDistance = ViewBindings.findChildViewById(rootView, id);
      if (markDistance == null) {
        break missingId;
      }

      id = R.id.mark_hour;
      TextView markHour = ViewBindings.findChildViewById(rootView, id);
      if (markHour == null) {
        break missingId;
      }

      id = R.id.mark_name;
      TextView markName = ViewBindings.findChildViewById(rootView, id);
      if (markName == null) {
        break missingId;
      }

      id = R.id.mark_poid;
      TextView markPoid = ViewBindings.findChildViewById(rootView, id);
      if (markPoid == null) {
        break missingId;
      }

      // All eight views are present; the cast requires the root to be a LinearLayout, or
      // ClassCastException is thrown.
      return new ItemMarkBinding((LinearLayout) rootView, isVisited, markClient, markColor,
          markComment, markDistance, markHour, markName, markPoid);
    }
    // id holds the id whose lookup failed; getResourceName gives its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
