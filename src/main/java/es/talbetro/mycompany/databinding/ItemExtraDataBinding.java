/*
 * Wraps the extra-data row layout, exposing a Button and two TextViews as typed final fields next
 * to the private root LinearLayout. Both inflate overloads inflate the layout and hand it to bind,
 * which is the only path to the private constructor, so an instance always holds all three
 * children.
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
 * A view binding class for the layout file <code>res/layout/item_extra_data.xml</code>
 */
public final class ItemExtraDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button extraBtnDownload;

  @NonNull
  public final TextView extraFieldName;

  @NonNull
  public final TextView extraFieldValue;

  private ItemExtraDataBinding(@NonNull LinearLayout rootView, @NonNull Button extraBtnDownload,
      @NonNull TextView extraFieldName, @NonNull TextView extraFieldValue) {
    this.rootView = rootView;
    this.extraBtnDownload = extraBtnDownload;
    this.extraFieldName = extraFieldName;
    this.extraFieldValue = extraFieldValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtraDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtraDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the explicit addView below does so when asked, and then it
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_extra_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtraDataBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out leaves it on the first missing view, in the
    // order button, name, value. That ID is turned into a resource name for the exception.
    missingId: {
      id = R.id.extraBtnDownload;
      Button extraBtnDownload = ViewBindings.findChildViewById(rootView, id);
      if (extraBtnDownload == null) {
        break missingId;
      }

      id = R.id.extraFieldName;
      TextView extraFieldName = ViewBindings.findChildViewById(rootView, id);
      if (extraFieldName == null) {
        break missingId;
      }

      id = R.id.extraFieldValue;
      TextView extraFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (extraFieldValue == null) {
        break missingId;
      }

      return new ItemExtraDataBinding((LinearLayout) rootView, extraBtnDownload, extraFieldName,
          extraFieldValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
