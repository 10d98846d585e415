/*
 * Connects the activity_edit_cartera layout to typed references for its two edit fields. inflate
 * builds the tree and delegates to bind, which resolves both fields by id or throws a
 * NullPointerException naming the first one that is absent.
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

public final class ActivityEditCarteraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText carteraDesc;

  @NonNull
  public final EditText carteraName;

  private ActivityEditCarteraBinding(@NonNull LinearLayout rootView,
      @NonNull EditText carteraDesc, @NonNull EditText carteraName) {
    this.rootView = rootView;
    this.carteraDesc = carteraDesc;
    this.carteraName = carteraName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditCarteraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditCarteraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; when attachToParent is true, addView needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_cartera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * cartera_desc is checked before cartera_name, so if both are missing, the error names
   * cartera_desc.
   */
  @NonNull
  public static ActivityEditCarteraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cartera_desc;
      EditText carteraDesc = ViewBindings.findChildViewById(rootView, id);
      if (carteraDesc == null) {
        break missingId;
      }

      id = R.id.cartera_name;
      EditText carteraName = ViewBindings.findChildViewById(rootView, id);
      if (carteraName == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; this line is reached only after both
      // lookups succeeded.
      return new ActivityEditCarteraBinding((LinearLayout) rootView, carteraDesc, carteraName);
    }
    // Turns the id left from the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
