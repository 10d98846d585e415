/*
 * Binds the edit_bottom_sheet layout: the root LinearLayout and a nested LinearLayout with id
 * bottom_sheet_edit. inflate builds the views and passes them to bind, which requires that child
 * and throws a NullPointerException naming the id when it is not found.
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

public final class EditBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetEdit;

  private EditBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetEdit) {
    this.rootView = rootView;
    this.bottomSheetEdit = bottomSheetEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached; with attachToParent true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.edit_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_sheet_edit;
      // The search covers only the root's children, so a root that itself carries
      // bottom_sheet_edit does not satisfy it.
      LinearLayout bottomSheetEdit = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetEdit == null) {
        break missingId;
      }

      // The root is cast only here, after the child is found; a root that is not a LinearLayout
      // throws ClassCastException.
      return new EditBottomSheetBinding((LinearLayout) rootView, bottomSheetEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
