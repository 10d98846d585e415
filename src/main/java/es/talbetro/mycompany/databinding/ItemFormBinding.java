/*
 * Wraps the form row layout, exposing its one TextView as a final field beside the LinearLayout
 * root. The inflate overloads inflate the layout and pass the view to bind, which looks the
 * TextView up by ID.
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
 * A view binding class for the layout file <code>res/layout/item_form.xml</code>
 */
public final class ItemFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView formName;

  private ItemFormBinding(@NonNull LinearLayout rootView, @NonNull TextView formName) {
    this.rootView = rootView;
    this.formName = formName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching; addView below does it and needs a non-null
    // parent when asked.
    View root = inflater.inflate(R.layout.item_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormBinding bind(@NonNull View rootView) {
    // With a single child no label block is needed; the ID is used directly for both the lookup
    // and the error message.
    TextView formName = ViewBindings.findChildViewById(rootView, R.id.form_name);
    if (formName == null) {
      String missingId = rootView.getResources().getResourceName(R.id.form_name);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemFormBinding((LinearLayout) rootView, formName);
  }
}
