/*
 * Binds the item_mark_new layout to its root LinearLayout, an ImageView and three TextViews. The
 * two inflate overloads create the layout and end in bind. bind can also be called directly on an
 * existing view. bind resolves the four children in order and, if one is missing, throws a
 * NullPointerException naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ItemMarkNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView markColor;

  @NonNull
  public final TextView markDistance;

  @NonNull
  public final TextView markName;

  @NonNull
  public final TextView markPoid;

  private ItemMarkNewBinding(@NonNull LinearLayout rootView, @NonNull ImageView markColor,
      @NonNull TextView markDistance, @NonNull TextView markName, @NonNull TextView markPoid) {
    this.rootView = rootView;
    this.markColor = markColor;
    this.markDistance = markDistance;
    this.markName = markName;
    this.markPoid = markPoid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMarkNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so nothing is attached and the root gets no parent
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMarkNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the layout root; attaching is done separately below so bind
    // never sees the parent.
    View root = inflater.inflate(R.layout.item_mark_new, parent, false);
    // A null parent with attachToParent true would fail at this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMarkNewBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups go mark_color, mark_distance, mark_name, mark_poid; with mark_distance and mark_poid
    // both missing, the message names mark_distance.
    missingId: {
      id = R.id.mark_color;
      ImageView markColor = ViewBindings.findChildViewById(rootView, id);
      if (markColor == null) {
        break missingId;
      }

      id = R.id.mark_distance;
      TextView markDistance = ViewBindings.findChildViewById(rootView, id);
      if (markDistance == null) {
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

      // Every lookup succeeded; the layout root must be a LinearLayout for this cast.
      return new ItemMarkNewBinding((LinearLayout) rootView, markColor, markDistance, markName,
          markPoid);
    }
    // id is left at the failing id, resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
