/*
 * Wraps the file-type to-fill field row: an attach Button plus name and value TextViews inside a
 * LinearLayout root. Inflation goes through bind, which finds each child by ID and throws an
 * exception naming the first one absent, so a constructed binding holds no null view.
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

import es.talbetro.mycompany.R;

/**
 * A view binding class for the layout file <code>res/layout/item_extrafield_tofill_file.xml</code>
 */
public final class ItemExtrafieldTofillFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button extrafieldAttachFile;

  @NonNull
  public final TextView extrafieldTofillName;

  @NonNull
  public final TextView extrafieldTofillValue;

  private ItemExtrafieldTofillFileBinding(@NonNull LinearLayout rootView,
      @NonNull Button extrafieldAttachFile, @NonNull TextView extrafieldTofillName,
      @NonNull TextView extrafieldTofillValue) {
    this.rootView = rootView;
    this.extrafieldAttachFile = extrafieldAttachFile;
    this.extrafieldTofillName = extrafieldTofillName;
    this.extrafieldTofillValue = extrafieldTofillValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtrafieldTofillFileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtrafieldTofillFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is told not to attach, leaving the addView call below to do it; parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_extrafield_tofill_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtrafieldTofillFileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order attach button, name, value, and id is updated before each, so the
    // break reports the earliest missing ID by resource name.
    missingId: {
      id = R.id.extrafield_attach_file;
      Button extrafieldAttachFile = ViewBindings.findChildViewById(rootView, id);
      if (extrafieldAttachFile == null) {
        break missingId;
      }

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

      // Casting the root to LinearLayout fails with ClassCastException if the layout root has
      // another type.
      return new ItemExtrafieldTofillFileBinding((LinearLayout) rootView, extrafieldAttachFile,
          extrafieldTofillName, extrafieldTofillValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
