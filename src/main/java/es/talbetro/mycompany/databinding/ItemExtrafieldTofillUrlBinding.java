/*
 * Wraps the URL-type to-fill field row: a Material TextInputLayout and its TextInputEditText under
 * a LinearLayout root, exposed as final fields. The inflate overloads inflate the layout and
 * delegate to bind, which checks both children by ID before calling the private constructor.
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
 * <code>res/layout/item_extrafield_tofill_url.xml</code>
 */
public final class ItemExtrafieldTofillUrlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout extrafieldTofill;

  @NonNull
  public final TextInputEditText extrafieldTofillValue;

  private ItemExtrafieldTofillUrlBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout extrafieldTofill, @NonNull TextInputEditText extrafieldTofillValue) {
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
  public static ItemExtrafieldTofillUrlBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtrafieldTofillUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; addView below does when asked, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.item_extrafield_tofill_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtrafieldTofillUrlBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each search means a break leaves the first missing ID, checked layout
    // first and edit text second. That ID is turned into a resource name for the exception.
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

      // The root cast throws ClassCastException unless the layout root is a LinearLayout.
      return new ItemExtrafieldTofillUrlBinding((LinearLayout) rootView, extrafieldTofill,
          extrafieldTofillValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
