/*
 * Wraps the contact_edittext layout so callers get its root RelativeLayout, the EditText and the
 * ImageView as typed fields instead of looking them up by id. A binding comes from inflate, which
 * inflates the layout and hands the result to bind, or from calling bind directly on a view that
 * already holds that layout. bind checks each required child and fails fast with a
 * NullPointerException naming the first id it cannot find. On success the final fields stay fixed
 * for the life of the binding.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ContactEdittextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contactItemLayout;

  @NonNull
  public final EditText openContactDialog;

  @NonNull
  public final ImageView removeContact;

  private ContactEdittextBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contactItemLayout, @NonNull EditText openContactDialog,
      @NonNull ImageView removeContact) {
    this.rootView = rootView;
    // contactItemLayout is the same object as the root view, because bind passes the root for
    // both.
    this.contactItemLayout = contactItemLayout;
    this.openContactDialog = openContactDialog;
    this.removeContact = removeContact;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; passing parent still lets its layout params apply, and
    // attaching is done by the addView below, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.contact_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEdittextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    RelativeLayout contactItemLayout = (RelativeLayout) rootView;

    int id;
    missingId: {
      id = R.id.openContactDialog;
      EditText openContactDialog = ViewBindings.findChildViewById(rootView, id);
      if (openContactDialog == null) {
        break missingId;
      }

      id = R.id.remove_contact;
      ImageView removeContact = ViewBindings.findChildViewById(rootView, id);
      if (removeContact == null) {
        break missingId;
      }

      return new ContactEdittextBinding((RelativeLayout) rootView, contactItemLayout,
          openContactDialog, removeContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
