/*
 * Wraps the checkbox-style to-fill field row, whose root LinearLayout doubles as the container
 * field, plus name and value TextViews. The inflate overloads end in bind, which checks the two
 * TextViews by ID and builds the binding. getRoot and extrafieldTofillContainer return the same
 * object.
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
 * A view binding class for the layout file
 * <code>res/layout/item_extrafield_tofill_checkbox.xml</code>
 */
public final class ItemExtrafieldTofillCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself, not a child found by ID.
   */
  @NonNull
  public final LinearLayout extrafieldTofillContainer;

  @NonNull
  public final TextView extrafieldTofillName;

  @NonNull
  public final TextView extrafieldTofillValue;

  private ItemExtrafieldTofillCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout extrafieldTofillContainer, @NonNull TextView extrafieldTofillName,
      @NonNull TextView extrafieldTofillValue) {
    this.rootView = rootView;
    this.extrafieldTofillContainer = extrafieldTofillContainer;
    this.extrafieldTofillName = extrafieldTofillName;
    this.extrafieldTofillValue = extrafieldTofillValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtrafieldTofillCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtrafieldTofillCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflation never attaches; addView below attaches instead, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_extrafield_tofill_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtrafieldTofillCheckboxBinding bind(@NonNull View rootView) {
    // The root is the container, so it is cast rather than searched for. A root that is not a
    // LinearLayout fails here with ClassCastException before any ID is checked.
    LinearLayout extrafieldTofillContainer = (LinearLayout) rootView;

    int id;
    // Each step stores its ID first, so a break leaves id on whichever of name or value is
    // missing, and the exception names it.
    missingId: {
      id = R.id.extrafield_tofill_name;
      TextView extrafieldTofillName = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldTofillName == null) {
        break missingId;
      }

      id = R.id.extrafield_tofill_value;
      TextView extrafieldTofillValue = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldTofillValue == null) {
        break missingId;
      }

      return new ItemExtrafieldTofillCheckboxBinding((LinearLayout) rootView,
          extrafieldTofillContainer, extrafieldTofillName, extrafieldTofillValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
