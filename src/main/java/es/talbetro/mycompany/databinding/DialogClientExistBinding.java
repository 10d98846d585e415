/*
 * Binds the dialog_client_exist layout, whose only exposed view is the root LinearLayout itself,
 * stored twice: as the private root returned by getRoot and as the public clientExistLayout field.
 * Unlike bindings that look up children, bind performs no id lookup and cannot report a missing
 * view; it only checks for null and casts.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.talbetro.mycompany.R;

public final class DialogClientExistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clientExistLayout;

  private DialogClientExistBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clientExistLayout) {
    this.rootView = rootView;
    this.clientExistLayout = clientExistLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClientExistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClientExistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_client_exist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClientExistBinding bind(@NonNull View rootView) {
    // The explicit check is needed because no lookup would otherwise dereference rootView; a null
    // argument throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    View clientExistLayout = rootView;

    return new DialogClientExistBinding((LinearLayout) rootView,
        (LinearLayout) clientExistLayout);
  }
}
