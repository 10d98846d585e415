/*
 * Binds the item_hist_oportunity layout to its root LinearLayout, five TextViews and the
 * visit_color ImageView. Both inflate overloads funnel into bind, which also accepts views
 * inflated elsewhere. bind looks up the six children one by one and returns a binding only if all
 * are present. Otherwise it reports the first missing id through a NullPointerException. The
 * binding holds no state beyond these final view references.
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

public final class ItemHistOportunityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView opClientName;

  @NonNull
  public final TextView opName;

  @NonNull
  public final TextView opProductName;

  @NonNull
  public final TextView opStatus;

  @NonNull
  public final TextView opTotal;

  @NonNull
  public final ImageView visitColor;

  private ItemHistOportunityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView opClientName, @NonNull TextView opName, @NonNull TextView opProductName,
      @NonNull TextView opStatus, @NonNull TextView opTotal, @NonNull ImageView visitColor) {
    this.rootView = rootView;
    this.opClientName = opClientName;
    this.opName = opName;
    this.opProductName = opProductName;
    this.opStatus = opStatus;
    this.opTotal = opTotal;
    this.visitColor = visitColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistOportunityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is created standalone with no
    // parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistOportunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's root itself; with true, inflate would return the
    // parent, which bind could not use.
    View root = inflater.inflate(R.layout.item_hist_oportunity, parent, false);
    // Here parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistOportunityBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The order of lookups decides which id is reported: if op_status and visit_color are both
    // missing, the message names op_status, because the break happens there first.
    missingId: {
      id = R.id.op_clientName;
      TextView opClientName = ViewBindings.findChildViewById(rootView, id);
      if (opClientName == null) {
        break missingId;
      }

      id = R.id.op_name;
      TextView opName = ViewBindings.findChildViewById(rootView, id);
      if (opName == null) {
        break missingId;
      }

      id = R.id.op_productName;
      TextView opProductName = ViewBindings.findChildViewById(rootView, id);
      if (opProductName == null) {
        break missingId;
      }

      id = R.id.op_status;
      TextView opStatus = ViewBindings.findChildViewById(rootView, id);
      if (opStatus == null) {
        break missingId;
      }

      id = R.id.op_total;
      TextView opTotal = ViewBindings.findChildViewById(rootView, id);
      if (opTotal == null) {
        break missingId;
      }

      id = R.id.visit_color;
      ImageView visitColor = ViewBindings.findChildViewById(rootView, id);
      if (visitColor == null) {
        break missingId;
      }

      // Reached only after all six views were found; a root that is not a LinearLayout throws
      // ClassCastException on this cast.
      return new ItemHistOportunityBinding((LinearLayout) rootView, opClientName, opName,
          opProductName, opStatus, opTotal, visitColor);
    }
    // The break leaves id set to the id that failed; getResourceName turns that numeric id into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
