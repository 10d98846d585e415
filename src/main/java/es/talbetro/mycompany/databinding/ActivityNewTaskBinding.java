/*
 * Gives typed access to the activity_new_task layout: seven TextInputEditText fields, a CheckBox,
 * a TextView and a nested LinearLayout inside a LinearLayout root. Callers get an instance only
 * through inflate or bind, because the constructor is private. bind refuses to create one unless
 * every required child is present, so no field of a returned binding is null.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import es.talbetro.mycompany.R;

public final class ActivityNewTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText address;

  @NonNull
  public final TextInputEditText contact;

  @NonNull
  public final TextView contactText;

  @NonNull
  public final LinearLayout dataClient;

  /**
   * R.id.date is also bound by the itinerary and order-detail bindings with other view types.
   * Lookups are confined to the given root, so each binding only sees its own date view.
   */
  @NonNull
  public final TextInputEditText date;

  @NonNull
  public final TextInputEditText desc;

  @NonNull
  public final CheckBox fixedHour;

  @NonNull
  public final TextInputEditText phoneContact;

  @NonNull
  public final TextInputEditText ref;

  @NonNull
  public final TextInputEditText refClient;

  private ActivityNewTaskBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText address, @NonNull TextInputEditText contact,
      @NonNull TextView contactText, @NonNull LinearLayout dataClient,
      @NonNull TextInputEditText date, @NonNull TextInputEditText desc, @NonNull CheckBox fixedHour,
      @NonNull TextInputEditText phoneContact, @NonNull TextInputEditText ref,
      @NonNull TextInputEditText refClient) {
    this.rootView = rootView;
    this.address = address;
    this.contact = contact;
    this.contactText = contactText;
    this.dataClient = dataClient;
    this.date = date;
    this.desc = desc;
    this.fixedHour = fixedHour;
    this.phoneContact = phoneContact;
    this.ref = ref;
    this.refClient = refClient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates with no parent and no attachment, as used when the root
    // becomes an activity's whole content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. The explicit addView below is the only place
    // the root joins the parent, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_new_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewTaskBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Each failed lookup jumps past the return with id left at the missing view's id. For example,
    // a layout lacking fixed_hour but having all earlier views reaches the throw with id equal to
    // R.id.fixed_hour, and later ids such as phone_contact are never checked.
    missingId: {
      id = R.id.address;
      TextInputEditText address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.contact;
      TextInputEditText contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.contactText;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      // data_client is bound as a plain LinearLayout. Another layout class under that id fails the
      // cast on assignment rather than producing a null.
      id = R.id.data_client;
      LinearLayout dataClient = ViewBindings.findChildViewById(rootView, id);
      if (dataClient == null) {
        break missingId;
      }

      id = R.id.date;
      TextInputEditText date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.desc;
      TextInputEditText desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.fixed_hour;
      CheckBox fixedHour = ViewBindings.findChildViewById(rootView, id);
      if (fixedHour == null) {
        break missingId;
      }

      id = R.id.phone_contact;
      TextInputEditText phoneContact = ViewBindings.findChildViewById(rootView, id);
      if (phoneContact == null) {
        break missingId;
      }

      id = R.id.ref;
      TextInputEditText ref = ViewBindings.findChildViewById(rootView, id);
      if (ref == null) {
        break missingId;
      }

      id = R.id.ref_client;
      TextInputEditText refClient = ViewBindings.findChildViewById(rootView, id);
      if (refClient == null) {
        break missingId;
      }

      // All ten children have been found at this point, so the only failure left is the cast of
      // the root to LinearLayout.
      return new ActivityNewTaskBinding((LinearLayout) rootView, address, contact, contactText,
          dataClient, date, desc, fixedHour, phoneContact, ref, refClient);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, so callers of inflate or bind never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
