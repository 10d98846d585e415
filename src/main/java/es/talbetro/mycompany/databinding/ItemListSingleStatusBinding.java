/*
 * Binds the item_list_single_status layout to its root LinearLayout and its one TextView. The
 * inflate overloads create the layout and pass it to bind. bind throws a NullPointerException
 * naming txt_item_list_status if that child is absent.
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

public final class ItemListSingleStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtItemListStatus;

  private ItemListSingleStatusBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtItemListStatus) {
    this.rootView = rootView;
    this.txtItemListStatus = txtItemListStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListSingleStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListSingleStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the layout root, so bind gets that root even when the caller
    // asks for attaching.
    View root = inflater.inflate(R.layout.item_list_single_status, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListSingleStatusBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.txt_item_list_status;
      TextView txtItemListStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtItemListStatus == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ItemListSingleStatusBinding((LinearLayout) rootView, txtItemListStatus);
    }
    // With a single lookup, id can only be txt_item_list_status here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
