/*
 * Binds the activity_product_detail layout to the TextViews name, pvp, ref and units, the qty
 * TextInputEditText and the accept Button, under a LinearLayout root. bind resolves the six
 * children in a fixed order and stops at the first missing one with a NullPointerException
 * carrying its resource name. The private constructor stores the views only if all six are found.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import es.talbetro.mycompany.R;

public final class ActivityProductDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button accept;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView pvp;

  @NonNull
  public final TextInputEditText qty;

  @NonNull
  public final TextView ref;

  @NonNull
  public final TextView units;

  /**
   * The order of the assignments has no effect, but bind must pass its arguments in this parameter
   * order. Four of them are TextViews, so swapping two would still compile.
   */
  private ActivityProductDetailBinding(@NonNull LinearLayout rootView, @NonNull Button accept,
      @NonNull TextView name, @NonNull TextView pvp, @NonNull TextInputEditText qty,
      @NonNull TextView ref, @NonNull TextView units) {
    this.rootView = rootView;
    this.accept = accept;
    this.name = name;
    this.pvp = pvp;
    this.qty = qty;
    this.ref = ref;
    this.units = units;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, this returns the inflated layout root. The addView below runs
    // only when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_product_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    int id;
    // Of six lookups, a layout lacking both pvp and units reports only pvp, because the first
    // break ends the search.
    missingId: {
      id = R.id.accept;
      Button accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.pvp;
      TextView pvp = ViewBindings.findChildViewById(rootView, id);
      if (pvp == null) {
        break missingId;
      }

      id = R.id.qty;
      TextInputEditText qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.ref;
      TextView ref = ViewBindings.findChildViewById(rootView, id);
      if (ref == null) {
        break missingId;
      }

      id = R.id.units;
      TextView units = ViewBindings.findChildViewById(rootView, id);
      if (units == null) {
        break missingId;
      }

      return new ActivityProductDetailBinding((LinearLayout) rootView, accept, name, pvp, qty, ref,
          units);
    }
    // The message is built from the resolved name, so it ends in id/qty when the TextInputEditText
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
