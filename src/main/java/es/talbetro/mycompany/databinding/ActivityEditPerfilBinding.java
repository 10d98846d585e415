/*
 * Connects the activity_edit_perfil layout to typed references for its five edit fields. inflate
 * builds the tree and passes the root to bind, which resolves the fields in a fixed order. bind
 * returns a binding only when every field is present. Otherwise it throws a NullPointerException
 * naming the first missing id.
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

public final class ActivityEditPerfilBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText desc;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText name;

  @NonNull
  public final EditText phone;

  @NonNull
  public final EditText workrole;

  /**
   * Private, so instances come only from bind, after every field has been found.
   */
  private ActivityEditPerfilBinding(@NonNull LinearLayout rootView, @NonNull EditText desc,
      @NonNull EditText email, @NonNull EditText name, @NonNull EditText phone,
      @NonNull EditText workrole) {
    this.rootView = rootView;
    this.desc = desc;
    this.email = email;
    this.name = name;
    this.phone = phone;
    this.workrole = workrole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides only layout params; a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_edit_perfil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If both name and workrole are missing, the exception names name, because it is checked first.
   */
  @NonNull
  public static ActivityEditPerfilBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.desc;
      EditText desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      // R.id.email is the same app-wide constant used by the client detail layout; because the
      // search covers only this root's tree, the match here is this layout's EditText.
      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.workrole;
      EditText workrole = ViewBindings.findChildViewById(rootView, id);
      if (workrole == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and runs only after all five lookups
      // succeeded.
      return new ActivityEditPerfilBinding((LinearLayout) rootView, desc, email, name, phone,
          workrole);
    }
    // id holds the id whose lookup failed, so the message reports exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
