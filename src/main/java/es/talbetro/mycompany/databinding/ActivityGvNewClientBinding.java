/*
 * Binds the new client form layout, a LinearLayout root containing six TextInputEditText inputs, a
 * button, a Spinner, a SeekBar, a CircleImageView, several TextViews and nested LinearLayouts.
 * inflate produces the tree from the layout resource and passes it to bind, which resolves
 * eighteen views one by one and builds a holder from them. Any absent ID stops the lookup chain
 * and raises a NullPointerException carrying that ID's resource name, so every field of a returned
 * holder is non-null.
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

public final class ActivityGvNewClientBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the public fields below are all views found under it, and none
   * of them is the root itself.
   */
  @NonNull
  private final LinearLayout rootView;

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
  public final TextInputEditText clientRef;

  @NonNull
  public final LinearLayout contactListLayout;

  @NonNull
  public final LinearLayout currentPosition;

  @NonNull
  public final Spinner iconColour;

  @NonNull
  public final TextView idGroup;

  @NonNull
  public final CircleImageView imagePhoto;

  @NonNull
  public final LinearLayout layoutExtrafieldsTofill;

  @NonNull
  public final LinearLayout llGroups;

  @NonNull
  public final TextView positionChanged;

  @NonNull
  public final SeekBar seekRadio;

  @NonNull
  public final LinearLayout takePhoto;

  @NonNull
  public final TextView textRadio;

  /**
   * Private, so holders come only from bind, after every view has been checked non-null.
   */
  private ActivityGvNewClientBinding(@NonNull LinearLayout rootView,
      @NonNull Button addContactBtn, @NonNull TextInputEditText clientDesc,
      @NonNull TextInputEditText clientEmail, @NonNull TextInputEditText clientIf,
      @NonNull TextInputEditText clientName, @NonNull TextInputEditText clientPhone,
      @NonNull TextInputEditText clientRef, @NonNull LinearLayout contactListLayout,
      @NonNull LinearLayout currentPosition, @NonNull Spinner iconColour, @NonNull TextView idGroup,
      @NonNull CircleImageView imagePhoto, @NonNull LinearLayout layoutExtrafieldsTofill,
      @NonNull LinearLayout llGroups, @NonNull TextView positionChanged, @NonNull SeekBar seekRadio,
      @NonNull LinearLayout takePhoto, @NonNull TextView textRadio) {
    this.rootView = rootView;
    this.addContactBtn = addContactBtn;
    this.clientDesc = clientDesc;
    this.clientEmail = clientEmail;
    this.clientIf = clientIf;
    this.clientName = clientName;
    this.clientPhone = clientPhone;
    this.clientRef = clientRef;
    this.contactListLayout = contactListLayout;
    this.currentPosition = currentPosition;
    this.iconColour = iconColour;
    this.idGroup = idGroup;
    this.imagePhoto = imagePhoto;
    this.layoutExtrafieldsTofill = layoutExtrafieldsTofill;
    this.llGroups = llGroups;
    this.positionChanged = positionChanged;
    this.seekRadio = seekRadio;
    this.takePhoto = takePhoto;
    this.textRadio = textRadio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGvNewClientBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the returned root is detached and gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGvNewClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than the
    // parent, which it would return when attaching; addView below does the attaching instead.
    View root = inflater.inflate(R.layout.activity_gv_new_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGvNewClientBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first one that returns null leaves the block with id
    // still holding its ID; for example, if client_name is missing, the four earlier views are
    // found, then the break skips the remaining thirteen lookups.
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

      id = R.id.client_ref;
      TextInputEditText clientRef = ViewBindings.findChildViewById(rootView, id);
      if (clientRef == null) {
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

      id = R.id.id_group;
      TextView idGroup = ViewBindings.findChildViewById(rootView, id);
      if (idGroup == null) {
        break missingId;
      }

      id = R.id.image_photo;
      // findChildViewById returns the found view cast to the variable's type, so a view of another
      // class at this ID fails with ClassCastException rather than the missing-ID error.
      CircleImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.layout_extrafields_tofill;
      LinearLayout layoutExtrafieldsTofill = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtrafieldsTofill == null) {
        break missingId;
      }

      id = R.id.ll_groups;
      LinearLayout llGroups = ViewBindings.findChildViewById(rootView, id);
      if (llGroups == null) {
        break missingId;
      }

      id = R.id.positionChanged;
      TextView positionChanged = ViewBindings.findChildViewById(rootView, id);
      if (positionChanged == null) {
        break missingId;
      }

      // seekRadio and textRadio are looked up separately; this class sets no listener linking the
      // seek bar's progress to the text.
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

      // Constructor arguments are positional and must stay in field order; swapping two of the
      // same type, such as clientEmail and clientIf, would still compile but bind the wrong
      // inputs.
      return new ActivityGvNewClientBinding((LinearLayout) rootView, addContactBtn, clientDesc,
          clientEmail, clientIf, clientName, clientPhone, clientRef, contactListLayout,
          currentPosition, iconColour, idGroup, imagePhoto, layoutExtrafieldsTofill, llGroups,
          positionChanged, seekRadio, takePhoto, textRadio);
    }
    // getResourceName formats the id as package:type/entry, so the message reads like "Missing
    // required view with ID: <package>:id/client_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
