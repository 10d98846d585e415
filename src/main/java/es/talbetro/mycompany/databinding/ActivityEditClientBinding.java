/*
 * Connects the activity_edit_client layout to a typed reference for a single edit field. inflate
 * builds the tree and passes it to bind, which returns a binding only if that field is found and
 * otherwise throws a NullPointerException naming the id.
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

public final class ActivityEditClientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText markName;

  /**
   * The field is named markName because it is bound to R.id.mark_name, the same id constant that
   * other layouts in the package also use.
   */
  private ActivityEditClientBinding(@NonNull LinearLayout rootView, @NonNull EditText markName) {
    this.rootView = rootView;
    this.markName = markName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_edit_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditClientBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that the code after the block can name the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.mark_name;
      EditText markName = ViewBindings.findChildViewById(rootView, id);
      if (markName == null) {
        break missingId;
      }

      // Reached only when mark_name was found; the cast requires the root to be a LinearLayout.
      return new ActivityEditClientBinding((LinearLayout) rootView, markName);
    }
    // With only one lookup, a failure here always names mark_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
