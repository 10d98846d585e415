/*
 * Binds the dialog_contact layout, a NestedScrollView root holding a cancel Button and five
 * TextViews for a contact's name, role, phone, mail and comment. inflate creates the tree and
 * passes it to bind. bind resolves each required child by id in a fixed order and either returns a
 * fully populated binding or throws a NullPointerException naming the first id that was not found.
 * Every public field is final and non-null once construction succeeds.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class DialogContactBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button cancelDialog;

  @NonNull
  public final TextView comment;

  @NonNull
  public final TextView mail;

  @NonNull
  public final TextView name;

  @NonNull
  public final NestedScrollView newClientScroll;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView role;

  private DialogContactBinding(@NonNull NestedScrollView rootView, @NonNull Button cancelDialog,
      @NonNull TextView comment, @NonNull TextView mail, @NonNull TextView name,
      @NonNull NestedScrollView newClientScroll, @NonNull TextView phone, @NonNull TextView role) {
    this.rootView = rootView;
    this.cancelDialog = cancelDialog;
    this.comment = comment;
    this.mail = mail;
    this.name = name;
    this.newClientScroll = newClientScroll;
    this.phone = phone;
    this.role = role;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block holds all lookups; any miss breaks out with id still holding the failing
    // resource id, and the code after the block builds the message from it. Example: if both
    // comment and phone are absent, the break happens at comment and only its name is reported.
    missingId: {
      id = R.id.cancelDialog;
      Button cancelDialog = ViewBindings.findChildViewById(rootView, id);
      if (cancelDialog == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.mail;
      TextView mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // newClientScroll is the root itself, not a child, so it needs no lookup and leaves id
      // unchanged; the cast throws ClassCastException if the root is not a NestedScrollView.
      NestedScrollView newClientScroll = (NestedScrollView) rootView;

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.role;
      TextView role = ViewBindings.findChildViewById(rootView, id);
      if (role == null) {
        break missingId;
      }

      return new DialogContactBinding((NestedScrollView) rootView, cancelDialog, comment, mail,
          name, newClientScroll, phone, role);
    }
    // getResourceName turns the int id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
