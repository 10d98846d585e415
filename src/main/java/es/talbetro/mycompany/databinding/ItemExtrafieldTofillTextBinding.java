/*
 * Wraps the text-type to-fill field row, giving typed access to a Material TextInputLayout and its
 * TextInputEditText inside a LinearLayout root. Inflation always ends in bind, which finds both
 * children by ID. A constructed binding therefore holds no null view, and getRoot returns the
 * inflated root.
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
 * <code>res/layout/item_extrafield_tofill_text.xml</code>
 */
public final class ItemExtrafieldTofillTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout extrafieldTofill;

  @NonNull
  public final TextInputEditText extrafieldTofillValue;

  private ItemExtrafieldTofillTextBinding(@NonNull LinearLayout rootView,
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
  public static ItemExtrafieldTofillTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtrafieldTofillTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches. When attachToParent is true, addView does it
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_extrafield_tofill_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtrafieldTofillTextBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being looked up, so after a break it names the missing one for the
    // exception. The layout is checked before the edit text.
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

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ItemExtrafieldTofillTextBinding((LinearLayout) rootView, extrafieldTofill,
          extrafieldTofillValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
