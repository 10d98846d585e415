/*
 * Binds the activity_perfil layout, whose root is a CoordinatorLayout, to typed fields for its
 * TextViews, a CircleImageView and a SpeedDialView with its SpeedDialOverlayLayout. Both inflate
 * paths go through bind, which resolves the nine children in a fixed order and throws on the first
 * id it cannot find. The private constructor only stores what bind found, so every public field is
 * non-null once an instance exists.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityPerfilBinding implements ViewBinding {
  /**
   * Unlike the children, the root is not searched for: bind casts the passed view, so getRoot
   * returns exactly the view that was given to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView cargo;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView noProfilePhoto;

  /**
   * Required like every other field here, so a layout without this id makes bind throw instead of
   * leaving the field null.
   */
  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final TextView phone;

  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final SpeedDialView speedDial;

  private ActivityPerfilBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView cargo,
      @NonNull TextView desc, @NonNull TextView email, @NonNull TextView name,
      @NonNull TextView noProfilePhoto, @NonNull SpeedDialOverlayLayout overlay,
      @NonNull TextView phone, @NonNull CircleImageView profileImage,
      @NonNull SpeedDialView speedDial) {
    this.rootView = rootView;
    this.cargo = cargo;
    this.desc = desc;
    this.email = email;
    this.name = name;
    this.noProfilePhoto = noProfilePhoto;
    this.overlay = overlay;
    this.phone = phone;
    this.profileImage = profileImage;
    this.speedDial = speedDial;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is a detached tree; the caller must place getRoot() into a window or container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation rather than by the inflater. This way the returned
    // view is the inflated layout root and not the parent, and bind needs that root to cast it to
    // CoordinatorLayout.
    View root = inflater.inflate(R.layout.activity_perfil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPerfilBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    int id;
    // Lookups run in the order written, so if both desc and phone are missing only desc is
    // reported.
    missingId: {
      id = R.id.cargo;
      // The generic lookup casts to the declared type on assignment. A view with this id but of
      // another type therefore raises ClassCastException instead of the missing-view error.
      TextView cargo = ViewBindings.findChildViewById(rootView, id);
      if (cargo == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.no_profile_photo;
      TextView noProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (noProfilePhoto == null) {
        break missingId;
      }

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.profile_image;
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.speedDial;
      SpeedDialView speedDial = ViewBindings.findChildViewById(rootView, id);
      if (speedDial == null) {
        break missingId;
      }

      return new ActivityPerfilBinding((CoordinatorLayout) rootView, cargo, desc, email, name,
          noProfilePhoto, overlay, phone, profileImage, speedDial);
    }
    // Reached only through a break. getResourceName turns the int id into its package:id/name
    // form, so a missing phone gives a message ending in id/phone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
