/*
 * Binds the dialog_contact_form layout, an editable contact form inside a NestedScrollView root:
 * five EditTexts for description, mail, name, phone and role, plus cancel and save Buttons.
 * Callers obtain it through inflate, which inflates the layout and delegates to bind, or call bind
 * on an already inflated view. bind looks up the seven children one by one and returns the binding
 * only if all are present. Otherwise it throws a NullPointerException naming the first missing id,
 * so a half-filled binding is never produced.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class DialogContactFormBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button cancelDialog;

  @NonNull
  public final EditText contactDescription;

  @NonNull
  public final EditText contactMail;

  @NonNull
  public final EditText contactName;

  @NonNull
  public final EditText contactPhone;

  @NonNull
  public final EditText contactRole;

  @NonNull
  public final NestedScrollView newClientScroll;

  @NonNull
  public final Button saveContact;

  private DialogContactFormBinding(@NonNull NestedScrollView rootView, @NonNull Button cancelDialog,
      @NonNull EditText contactDescription, @NonNull EditText contactMail,
      @NonNull EditText contactName, @NonNull EditText contactPhone, @NonNull EditText contactRole,
      @NonNull NestedScrollView newClientScroll, @NonNull Button saveContact) {
    this.rootView = rootView;
    this.cancelDialog = cancelDialog;
    this.contactDescription = contactDescription;
    this.contactMail = contactMail;
    this.contactName = contactName;
    this.contactPhone = contactPhone;
    this.contactRole = contactRole;
    this.newClientScroll = newClientScroll;
    this.saveContact = saveContact;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContactFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the inflated root rather than
    // parent; the optional attach is done separately with addView, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_contact_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContactFormBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order cancelDialog, description, mail, name, phone, role, save. The first
    // null breaks out of the block with id left on that resource, and only that one is reported
    // even if later views are also missing.
    missingId: {
      id = R.id.cancelDialog;
      Button cancelDialog = ViewBindings.findChildViewById(rootView, id);
      if (cancelDialog == null) {
        break missingId;
      }

      id = R.id.contact_description;
      EditText contactDescription = ViewBindings.findChildViewById(rootView, id);
      if (contactDescription == null) {
        break missingId;
      }

      id = R.id.contact_mail;
      EditText contactMail = ViewBindings.findChildViewById(rootView, id);
      if (contactMail == null) {
        break missingId;
      }

      id = R.id.contact_name;
      EditText contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contact_phone;
      EditText contactPhone = ViewBindings.findChildViewById(rootView, id);
      if (contactPhone == null) {
        break missingId;
      }

      id = R.id.contact_role;
      EditText contactRole = ViewBindings.findChildViewById(rootView, id);
      if (contactRole == null) {
        break missingId;
      }

      // The root is reused as newClientScroll without a lookup; a root that is not a
      // NestedScrollView fails this cast with ClassCastException.
      NestedScrollView newClientScroll = (NestedScrollView) rootView;

      id = R.id.saveContact;
      Button saveContact = ViewBindings.findChildViewById(rootView, id);
      if (saveContact == null) {
        break missingId;
      }

      return new DialogContactFormBinding((NestedScrollView) rootView, cancelDialog,
          contactDescription, contactMail, contactName, contactPhone, contactRole, newClientScroll,
          saveContact);
    }
    // This point is reached only through a break, so id always holds the resource that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
