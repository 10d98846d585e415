/*
 * Wraps the views of the activity_gv_new_poi layout in one object, so callers reach each widget
 * through a final field instead of looking it up by id. A caller gets an instance from inflate,
 * which builds the view tree, or from bind, when the tree already exists; both paths end in bind.
 * bind resolves all fourteen child views and passes them, with the root, to the private
 * constructor. Once built, the object only holds these references and does no further lookups.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import es.talbetro.mycompany.R;

public final class ActivityGvNewPoiBinding implements ViewBinding {
  /**
   * Top of the tree; bind casts the supplied view to LinearLayout, so a layout whose root is
   * another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is assigned once by the constructor from a lookup that bind has already
   * checked against null, so callers can use them without null checks.
   */
  @NonNull
  public final Button addContactBtn;

  @NonNull
  public final TextInputEditText clientDesc;

  @NonNull
  public final TextInputEditText clientEmail;

  @NonNull
  public final TextInputEditText clientIf;

  @NonNull
  public final TextInputEditText clientName;

  @NonNull
  public final TextInputEditText clientPhone;

  @NonNull
  public final LinearLayout contactListLayout;

  @NonNull
  public final LinearLayout currentPosition;

  @NonNull
  public final Spinner iconColour;

  @NonNull
  public final CircleImageView imagePhoto;

  @NonNull
  public final TextView positionChanged;

  @NonNull
  public final SeekBar seekRadio;

  @NonNull
  public final LinearLayout takePhoto;

  @NonNull
  public final TextView textRadio;

  /**
   * Private so that instances come only through bind, which has confirmed that every argument was
   * found in the tree.
   */
  private ActivityGvNewPoiBinding(@NonNull LinearLayout rootView, @NonNull Button addContactBtn,
      @NonNull TextInputEditText clientDesc, @NonNull TextInputEditText clientEmail,
      @NonNull TextInputEditText clientIf, @NonNull TextInputEditText clientName,
      @NonNull TextInputEditText clientPhone, @NonNull LinearLayout contactListLayout,
      @NonNull LinearLayout currentPosition, @NonNull Spinner iconColour,
      @NonNull CircleImageView imagePhoto, @NonNull TextView positionChanged,
      @NonNull SeekBar seekRadio, @NonNull LinearLayout takePhoto, @NonNull TextView textRadio) {
    this.rootView = rootView;
    this.addContactBtn = addContactBtn;
    this.clientDesc = clientDesc;
    this.clientEmail = clientEmail;
    this.clientIf = clientIf;
    this.clientName = clientName;
    this.clientPhone = clientPhone;
    this.contactListLayout = contactListLayout;
    this.currentPosition = currentPosition;
    this.iconColour = iconColour;
    this.imagePhoto = imagePhoto;
    this.positionChanged = positionChanged;
    this.seekRadio = seekRadio;
    this.takePhoto = takePhoto;
    this.textRadio = textRadio;
  }

  /**
   * Returns the LinearLayout root; the other fields are views found beneath it by bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attachment, so the root gets no layout params
   * from a parent.
   */
  @NonNull
  public static ActivityGvNewPoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot always false, then adds the root itself when attachToParent is set;
   * passing parent still lets the inflater build layout params for the root. Passing
   * attachToParent true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ActivityGvNewPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gv_new_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the children in a fixed order inside the labeled block. The first lookup that returns
   * null breaks out, skips the constructor and falls through to the exception.
   */
  @NonNull
  public static ActivityGvNewPoiBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so at a break it holds the id of the view that was not found.
    // For example, if add_contact_btn exists but client_desc does not, id equals R.id.client_desc
    // when the break runs, and the message names that view.
    int id;
    missingId: {
      id = R.id.add_contact_btn;
      Button addContactBtn = ViewBindings.findChildViewById(rootView, id);
      if (addContactBtn == null) {
        break missingId;
      }

      id = R.id.client_desc;
      TextInputEditText clientDesc = ViewBindings.findChildViewById(rootView, id);
      if (clientDesc == null) {
        break missingId;
      }

      id = R.id.client_email;
      TextInputEditText clientEmail = ViewBindings.findChildViewById(rootView, id);
      if (clientEmail == null) {
        break missingId;
      }

      id = R.id.client_if;
      TextInputEditText clientIf = ViewBindings.findChildViewById(rootView, id);
      if (clientIf == null) {
        break missingId;
      }

      id = R.id.client_name;
      TextInputEditText clientName = ViewBindings.findChildViewById(rootView, id);
      if (clientName == null) {
        break missingId;
      }

      id = R.id.client_phone;
      TextInputEditText clientPhone = ViewBindings.findChildViewById(rootView, id);
      if (clientPhone == null) {
        break missingId;
      }

      id = R.id.contact_list_layout;
      LinearLayout contactListLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactListLayout == null) {
        break missingId;
      }

      id = R.id.current_position;
      LinearLayout currentPosition = ViewBindings.findChildViewById(rootView, id);
      if (currentPosition == null) {
        break missingId;
      }

      id = R.id.icon_colour;
      Spinner iconColour = ViewBindings.findChildViewById(rootView, id);
      if (iconColour == null) {
        break missingId;
      }

      id = R.id.image_photo;
      CircleImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.positionChanged;
      TextView positionChanged = ViewBindings.findChildViewById(rootView, id);
      if (positionChanged == null) {
        break missingId;
      }

      id = R.id.seekRadio;
      SeekBar seekRadio = ViewBindings.findChildViewById(rootView, id);
      if (seekRadio == null) {
        break missingId;
      }

      id = R.id.take_photo;
      LinearLayout takePhoto = ViewBindings.findChildViewById(rootView, id);
      if (takePhoto == null) {
        break missingId;
      }

      id = R.id.textRadio;
      TextView textRadio = ViewBindings.findChildViewById(rootView, id);
      if (textRadio == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new ActivityGvNewPoiBinding((LinearLayout) rootView, addContactBtn, clientDesc,
          clientEmail, clientIf, clientName, clientPhone, contactListLayout, currentPosition,
          iconColour, imagePhoto, positionChanged, seekRadio, takePhoto, textRadio);
    }
    // Turns the numeric id into its resource name so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
