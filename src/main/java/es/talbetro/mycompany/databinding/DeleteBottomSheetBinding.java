/*
 * Exposes the delete_bottom_sheet layout as a typed binding: its root LinearLayout plus the nested
 * LinearLayout with id bottom_sheet_delete. inflate builds the view tree and delegates to bind,
 * which finds that child and throws a NullPointerException naming the id if it is absent.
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

import es.talbetro.mycompany.R;

public final class DeleteBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetDelete;

  private DeleteBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetDelete) {
    this.rootView = rootView;
    this.bottomSheetDelete = bottomSheetDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached; when attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.delete_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_sheet_delete;
      // findChildViewById searches only the root's children and returns null for a root that is
      // not a ViewGroup, so the root itself carrying this id does not count.
      LinearLayout bottomSheetDelete = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDelete == null) {
        break missingId;
      }

      return new DeleteBottomSheetBinding((LinearLayout) rootView, bottomSheetDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
