/*
 * Connects the activity_detail_client layout to typed view references. inflate builds the view
 * tree from that layout and hands its root to bind. bind looks up each required child by id and
 * passes them all to the private constructor. The resulting object only holds those references,
 * each set once, so callers reach the views through its public final fields and getRoot. If the
 * tree lacks any required id, bind throws a NullPointerException instead of returning a partly
 * filled binding.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.talbetro.mycompany.R;

/**
 * Holds the root plus one reference per required child view. Every field is final and is assigned
 * only in the constructor, which runs only after bind has found all of them.
 */
public final class ActivityDetailClientBinding implements ViewBinding {
  /**
   * Private so that callers reach it through getRoot; it is the same object given to bind, cast to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView call;

  @NonNull
  public final TextView clientDetAddress;

  @NonNull
  public final TextView clientDetDesc;

  @NonNull
  public final TextView clientDetIf;

  @NonNull
  public final TextView clientDetName;

  @NonNull
  public final TextView clientDetRadio;

  @NonNull
  public final TextView clientDetRef;

  @NonNull
  public final CircleImageView clientDetailPhoto;

  @NonNull
  public final LinearLayout contacts;

  @NonNull
  public final TextView credit;

  @NonNull
  public final TextView email;

  /**
   * Declared as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View fabBGLayout;

  @NonNull
  public final LinearLayout layoutCredit;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutExtrafields;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final ListView listContacts;

  @NonNull
  public final ListView listExtrafields;

  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final SpeedDialView speedDialClientdetail;

  @NonNull
  public final TextView telefono;

  /**
   * Private: the only way to get an instance is through bind, directly or through inflate, and
   * bind has already checked that every argument is non-null.
   */
  private ActivityDetailClientBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView call,
      @NonNull TextView clientDetAddress, @NonNull TextView clientDetDesc,
      @NonNull TextView clientDetIf, @NonNull TextView clientDetName,
      @NonNull TextView clientDetRadio, @NonNull TextView clientDetRef,
      @NonNull CircleImageView clientDetailPhoto, @NonNull LinearLayout contacts,
      @NonNull TextView credit, @NonNull TextView email, @NonNull View fabBGLayout,
      @NonNull LinearLayout layoutCredit, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutExtrafields, @NonNull LinearLayout layoutPhone,
      @NonNull ListView listContacts, @NonNull ListView listExtrafields,
      @NonNull SpeedDialOverlayLayout overlay, @NonNull SpeedDialView speedDialClientdetail,
      @NonNull TextView telefono) {
    this.rootView = rootView;
    this.call = call;
    this.clientDetAddress = clientDetAddress;
    this.clientDetDesc = clientDetDesc;
    this.clientDetIf = clientDetIf;
    this.clientDetName = clientDetName;
    this.clientDetRadio = clientDetRadio;
    this.clientDetRef = clientDetRef;
    this.clientDetailPhoto = clientDetailPhoto;
    this.contacts = contacts;
    this.credit = credit;
    this.email = email;
    this.fabBGLayout = fabBGLayout;
    this.layoutCredit = layoutCredit;
    this.layoutEmail = layoutEmail;
    this.layoutExtrafields = layoutExtrafields;
    this.layoutPhone = layoutPhone;
    this.listContacts = listContacts;
    this.listExtrafields = listExtrafields;
    this.overlay = overlay;
    this.speedDialClientdetail = speedDialClientdetail;
    this.telefono = telefono;
  }

  /**
   * Returns the top view of the bound tree; the return type narrows ViewBinding's View to
   * CoordinatorLayout, so callers can use layout-specific methods without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere until the caller adds it.
   */
  @NonNull
  public static ActivityDetailClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from the parent
    // without adding the root to it; the explicit addView below does the attaching. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_detail_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and lookup are split so that bind can also be used on a tree that was inflated
    // elsewhere.
    return bind(root);
  }

  /**
   * Accepts any inflated tree whose root is a CoordinatorLayout and that contains every required
   * id. Lookups run in a fixed order, so if both client_det_address and email are absent, the
   * message names client_det_address, the first one checked.
   */
  @NonNull
  public static ActivityDetailClientBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.call;
      // findChildViewById searches beneath rootView and returns null when the id is absent;
      // breaking out here leaves id set to R.id.call for the error message.
      ImageView call = ViewBindings.findChildViewById(rootView, id);
      if (call == null) {
        break missingId;
      }

      id = R.id.client_det_address;
      TextView clientDetAddress = ViewBindings.findChildViewById(rootView, id);
      if (clientDetAddress == null) {
        break missingId;
      }

      id = R.id.client_det_desc;
      TextView clientDetDesc = ViewBindings.findChildViewById(rootView, id);
      if (clientDetDesc == null) {
        break missingId;
      }

      id = R.id.client_det_if;
      TextView clientDetIf = ViewBindings.findChildViewById(rootView, id);
      if (clientDetIf == null) {
        break missingId;
      }

      id = R.id.client_det_name;
      TextView clientDetName = ViewBindings.findChildViewById(rootView, id);
      if (clientDetName == null) {
        break missingId;
      }

      id = R.id.client_det_radio;
      TextView clientDetRadio = ViewBindings.findChildViewById(rootView, id);
      if (clientDetRadio == null) {
        break missingId;
      }

      id = R.id.client_det_ref;
      TextView clientDetRef = ViewBindings.findChildViewById(rootView, id);
      if (clientDetRef == null) {
        break missingId;
      }

      id = R.id.clientDetailPhoto;
      CircleImageView clientDetailPhoto = ViewBindings.findChildViewById(rootView, id);
      if (clientDetailPhoto == null) {
        break missingId;
      }

      id = R.id.contacts;
      LinearLayout contacts = ViewBindings.findChildViewById(rootView, id);
      if (contacts == null) {
        break missingId;
      }

      id = R.id.credit;
      TextView credit = ViewBindings.findChildViewById(rootView, id);
      if (credit == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.fabBGLayout;
      View fabBGLayout = ViewBindings.findChildViewById(rootView, id);
      if (fabBGLayout == null) {
        break missingId;
      }

      id = R.id.layout_credit;
      LinearLayout layoutCredit = ViewBindings.findChildViewById(rootView, id);
      if (layoutCredit == null) {
        break missingId;
      }

      id = R.id.layout_email;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layout_extrafields;
      LinearLayout layoutExtrafields = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtrafields == null) {
        break missingId;
      }

      id = R.id.layout_phone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.list_contacts;
      ListView listContacts = ViewBindings.findChildViewById(rootView, id);
      if (listContacts == null) {
        break missingId;
      }

      id = R.id.list_extrafields;
      ListView listExtrafields = ViewBindings.findChildViewById(rootView, id);
      if (listExtrafields == null) {
        break missingId;
      }

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.speedDial_clientdetail;
      SpeedDialView speedDialClientdetail = ViewBindings.findChildViewById(rootView, id);
      if (speedDialClientdetail == null) {
        break missingId;
      }

      id = R.id.telefono;
      TextView telefono = ViewBindings.findChildViewById(rootView, id);
      if (telefono == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast throws ClassCastException if the root is
      // not a CoordinatorLayout.
      return new ActivityDetailClientBinding((CoordinatorLayout) rootView, call, clientDetAddress,
          clientDetDesc, clientDetIf, clientDetName, clientDetRadio, clientDetRef,
          clientDetailPhoto, contacts, credit, email, fabBGLayout, layoutCredit, layoutEmail,
          layoutExtrafields, layoutPhone, listContacts, listExtrafields, overlay,
          speedDialClientdetail, telefono);
    }
    // At this point id still holds the id of the failed lookup, and getResourceName turns it into
    // a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
