/*
 * Binds the item_list_products layout to its root LinearLayout, a CheckBox and a TextView. Both
 * inflate overloads inflate the layout and pass its root to bind. bind can also be called directly
 * on a view inflated elsewhere. bind requires both children; a missing one ends in a
 * NullPointerException naming its id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ItemListProductsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxItemProduct;

  @NonNull
  public final TextView txtItemListProduct;

  private ItemListProductsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxItemProduct, @NonNull TextView txtItemListProduct) {
    this.rootView = rootView;
    this.checkBoxItemProduct = checkBoxItemProduct;
    this.txtItemListProduct = txtItemListProduct;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone: null parent, so the root gets no parent LayoutParams, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with false returns the layout root itself; with true it would return the parent,
    // which bind would then cast and search wrongly.
    View root = inflater.inflate(R.layout.item_list_products, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListProductsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The CheckBox is looked up before the TextView, so if both are missing the message names
    // checkBox_item_product.
    missingId: {
      id = R.id.checkBox_item_product;
      CheckBox checkBoxItemProduct = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxItemProduct == null) {
        break missingId;
      }

      id = R.id.txt_item_list_product;
      TextView txtItemListProduct = ViewBindings.findChildViewById(rootView, id);
      if (txtItemListProduct == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ItemListProductsBinding((LinearLayout) rootView, checkBoxItemProduct,
          txtItemListProduct);
    }
    // id holds the failing id at this point; getResourceName gives its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
