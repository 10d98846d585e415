/*
 * Binds the item_list_status layout to its root LinearLayout, a CheckBox and a TextView. Either
 * inflate overload inflates the layout and passes its root to bind, which also serves views
 * inflated elsewhere. Both children must exist. If either lookup fails, bind throws a
 * NullPointerException naming the first missing id.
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

public final class ItemListStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxItemStatus;

  @NonNull
  public final TextView txtItemListStatus;

  private ItemListStatusBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxItemStatus, @NonNull TextView txtItemListStatus) {
    this.rootView = rootView;
    this.checkBoxItemStatus = checkBoxItemStatus;
    this.txtItemListStatus = txtItemListStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, giving a detached root without parent
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's root, not the parent, so bind works on the right
    // view.
    View root = inflater.inflate(R.layout.item_list_status, parent, false);
    // When attaching, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListStatusBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The CheckBox is checked first, so with both children missing the message names
    // checkBox_item_status.
    missingId: {
      id = R.id.checkBox_item_status;
      CheckBox checkBoxItemStatus = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxItemStatus == null) {
        break missingId;
      }

      id = R.id.txt_item_list_status;
      TextView txtItemListStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtItemListStatus == null) {
        break missingId;
      }

      // Reached only when both views exist; the root must be a LinearLayout for this cast.
      return new ItemListStatusBinding((LinearLayout) rootView, checkBoxItemStatus,
          txtItemListStatus);
    }
    // id is the value set just before the failing lookup, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
