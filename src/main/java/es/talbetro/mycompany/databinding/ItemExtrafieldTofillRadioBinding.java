/*
 * Wraps the radio-type to-fill field row, which holds a Spinner and a name TextView under a
 * LinearLayout root. Both inflate overloads end in bind. bind finds the two children by ID and
 * builds the binding, or throws an exception naming the missing view.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

/**
 * A view binding class for the layout file
 * <code>res/layout/item_extrafield_tofill_radio.xml</code>
 */
public final class ItemExtrafieldTofillRadioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner extrafieldTofill;

  @NonNull
  public final TextView extrafieldTofillName;

  private ItemExtrafieldTofillRadioBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner extrafieldTofill, @NonNull TextView extrafieldTofillName) {
    this.rootView = rootView;
    this.extrafieldTofill = extrafieldTofill;
    this.extrafieldTofillName = extrafieldTofillName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtrafieldTofillRadioBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtrafieldTofillRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; addView below does it and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_extrafield_tofill_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtrafieldTofillRadioBinding bind(@NonNull View rootView) {
    int id;
    // The Spinner is checked before the name TextView, and id is updated before each search, so
    // the exception names the first of the two that is missing.
    missingId: {
      id = R.id.extrafield_tofill;
      Spinner extrafieldTofill = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldTofill == null) {
        break missingId;
      }

      id = R.id.extrafield_tofill_name;
      TextView extrafieldTofillName = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldTofillName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemExtrafieldTofillRadioBinding((LinearLayout) rootView, extrafieldTofill,
          extrafieldTofillName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
