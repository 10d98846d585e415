/*
 * Binds the dialog_out_client_position layout, a LinearLayout root whose one required child is the
 * Button with id closeNotInClientDialog. inflate inflates the layout and passes the result to
 * bind. bind looks the button up among the root's children and either wraps both views in a new
 * binding or throws a NullPointerException carrying the button's resource name.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class DialogOutClientPositionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeNotInClientDialog;

  private DialogOutClientPositionBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeNotInClientDialog) {
    this.rootView = rootView;
    this.closeNotInClientDialog = closeNotInClientDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutClientPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutClientPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and attached afterwards only on request; with
    // attachToParent true, a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_out_client_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutClientPositionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.closeNotInClientDialog;
      // findChildViewById returns null when rootView is not a ViewGroup or when none of its
      // children holds this id; both cases take the missing-id path.
      Button closeNotInClientDialog = ViewBindings.findChildViewById(rootView, id);
      if (closeNotInClientDialog == null) {
        break missingId;
      }

      return new DialogOutClientPositionBinding((LinearLayout) rootView, closeNotInClientDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
