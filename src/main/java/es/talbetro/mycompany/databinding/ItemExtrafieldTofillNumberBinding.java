/*
 * Wraps the number-type to-fill field row, giving typed access to a Material TextInputLayout and
 * its TextInputEditText under a LinearLayout root. The inflate overloads inflate the layout and
 * pass it to bind. bind looks up both children by ID and is the sole caller of the private
 * constructor.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.talbetro.mycompany.R;

/**
 * A view binding class for the layout file
 * <code>res/layout/item_extrafield_tofill_number.xml</code>
 */
public final class ItemExtrafieldTofillNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout extrafieldTofill;

  @NonNull
  public final TextInputEditText extrafieldTofillValue;

  private ItemExtrafieldTofillNumberBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout extrafieldTofill,
      @NonNull TextInputEditText extrafieldTofillValue) {
    this.rootView = rootView;
    this.extrafieldTofill = extrafieldTofill;
    this.extrafieldTofillValue = extrafieldTofillValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtrafieldTofillNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtrafieldTofillNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching; addView below attaches instead and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_extrafield_tofill_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtrafieldTofillNumberBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it on the missing view for the
    // exception message. The layout is checked first, then the edit text.
    missingId: {
      id = R.id.extrafield_tofill;
      TextInputLayout extrafieldTofill = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldTofill == null) {
        break missingId;
      }

      id = R.id.extrafield_tofill_value;
      TextInputEditText extrafieldTofillValue = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldTofillValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemExtrafieldTofillNumberBinding((LinearLayout) rootView, extrafieldTofill,
          extrafieldTofillValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
