/*
 * Binds the activity_new_client layout: a LinearLayout root with twelve required children. These
 * are five EditTexts, two TextViews, two inner LinearLayouts, a Spinner, a SeekBar and a
 * CircleImageView from the circleimageview library. The inflate overloads inflate the layout
 * unattached, optionally add it to a parent, and pass the root to bind. bind resolves the children
 * in the order the fields are declared and only then calls the private constructor, so every field
 * is set and non-null in any instance. The first missing id aborts binding with a
 * NullPointerException carrying its resource name.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import es.talbetro.mycompany.R;

public final class ActivityNewClientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An inner LinearLayout, not the root; the root stays private behind getRoot.
   */
  @NonNull
  public final LinearLayout currentPosition;

  @NonNull
  public final Spinner iconColour;

  /**
   * Typed as the library's CircleImageView, so the view under image_photo must be of that class or
   * bind fails with ClassCastException at the lookup.
   */
  @NonNull
  public final CircleImageView imagePhoto;

  @NonNull
  public final TextView markAddress;

  @NonNull
  public final EditText markDesc;

  @NonNull
  public final EditText markEmail;

  @NonNull
  public final EditText markName;

  @NonNull
  public final EditText markPhone;

  @NonNull
  public final EditText markRef;

  @NonNull
  public final SeekBar seekRadio;

  @NonNull
  public final LinearLayout takePhoto;

  @NonNull
  public final TextView textRadio;

  /**
   * The argument order must match the call in bind, because several parameters share a type and a
   * swap would still compile. For example, markName and markEmail are both EditText, so exchanging
   * them would silently bind each field to the other view.
   */
  private ActivityNewClientBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout currentPosition, @NonNull Spinner iconColour,
      @NonNull CircleImageView imagePhoto, @NonNull TextView markAddress,
      @NonNull EditText markDesc, @NonNull EditText markEmail, @NonNull EditText markName,
      @NonNull EditText markPhone, @NonNull EditText markRef, @NonNull SeekBar seekRadio,
      @NonNull LinearLayout takePhoto, @NonNull TextView textRadio) {
    this.rootView = rootView;
    this.currentPosition = currentPosition;
    this.iconColour = iconColour;
    this.imagePhoto = imagePhoto;
    this.markAddress = markAddress;
    this.markDesc = markDesc;
    this.markEmail = markEmail;
    this.markName = markName;
    this.markPhone = markPhone;
    this.markRef = markRef;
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
  public static ActivityNewClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root for bind and getRoot; parent, if given, only
    // supplies layout params before the manual addView.
    View root = inflater.inflate(R.layout.activity_new_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewClientBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Example: if mark_email is absent, the five lookups before it succeed, then id is set to
    // R.id.mark_email and the null check breaks out. The exception names mark_email, and none of
    // the later ids are checked.
    missingId: {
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

      id = R.id.mark_address;
      TextView markAddress = ViewBindings.findChildViewById(rootView, id);
      if (markAddress == null) {
        break missingId;
      }

      id = R.id.mark_desc;
      EditText markDesc = ViewBindings.findChildViewById(rootView, id);
      if (markDesc == null) {
        break missingId;
      }

      id = R.id.mark_email;
      EditText markEmail = ViewBindings.findChildViewById(rootView, id);
      if (markEmail == null) {
        break missingId;
      }

      id = R.id.mark_name;
      EditText markName = ViewBindings.findChildViewById(rootView, id);
      if (markName == null) {
        break missingId;
      }

      id = R.id.mark_phone;
      EditText markPhone = ViewBindings.findChildViewById(rootView, id);
      if (markPhone == null) {
        break missingId;
      }

      id = R.id.mark_ref;
      EditText markRef = ViewBindings.findChildViewById(rootView, id);
      if (markRef == null) {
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

      return new ActivityNewClientBinding((LinearLayout) rootView, currentPosition, iconColour,
          imagePhoto, markAddress, markDesc, markEmail, markName, markPhone, markRef, seekRadio,
          takePhoto, textRadio);
    }
    // getResourceName turns the int id into its full resource name, so the message shows a name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
