/*
 * Binds the item_mark_select layout to its root LinearLayout, a CheckBox, an ImageView and four
 * TextViews. Both inflate overloads inflate the layout and hand the root to bind. bind can also
 * bind a view inflated elsewhere. bind checks the six children in a fixed order and builds the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ItemMarkSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox markCheck;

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

  private ItemMarkSelectBinding(@NonNull LinearLayout rootView, @NonNull CheckBox markCheck,
      @NonNull ImageView markColor, @NonNull TextView markComment, @NonNull TextView markDistance,
      @NonNull TextView markHour, @NonNull TextView markName) {
    this.rootView = rootView;
    this.markCheck = markCheck;
    this.markColor = markColor;
    this.markComment = markComment;
    this.markDistance = markDistance;
    this.markHour = markHour;
    this.markName = markName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMarkSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the full overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMarkSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself; with true, inflate would return the
    // parent instead.
    View root = inflater.inflate(R.layout.item_mark_select, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMarkSelectBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run mark_check, mark_color, mark_comment, mark_distance, mark_hour, mark_name; if
    // mark_check and mark_name are both missing, the message names mark_check.
    missingId: {
      id = R.id.mark_check;
      CheckBox markCheck = ViewBindings.findChildViewById(rootView, id);
      if (markCheck == null) {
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

      // All six views were found; a root that is not a LinearLayout throws ClassCastException on
      // this cast.
      return new ItemMarkSelectBinding((LinearLayout) rootView, markCheck, markColor, markComment,
          markDistance, markHour, markName);
    }
    // The break leaves id at the failing id, which getResourceName turns into package:type/name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
