/*
 * Binds the dialog_pause layout: a LinearLayout root with one required EditText, other_pause.
 * Construction goes from inflate to bind, and bind throws a NullPointerException naming
 * other_pause's resource if that view is absent, so an existing binding always holds a non-null
 * otherPause.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class DialogPauseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText otherPause;

  private DialogPauseBinding(@NonNull LinearLayout rootView, @NonNull EditText otherPause) {
    this.rootView = rootView;
    this.otherPause = otherPause;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPauseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation; attaching, when requested, is the
    // addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPauseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.other_pause;
      EditText otherPause = ViewBindings.findChildViewById(rootView, id);
      if (otherPause == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a root that is not a LinearLayout throws
      // ClassCastException only once the EditText has been found.
      return new DialogPauseBinding((LinearLayout) rootView, otherPause);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
