/*
 * Binds the activity_new_mark layout to typed fields under a LinearLayout root: three EditTexts,
 * two Spinners, two TextViews, a SeekBar, a CircleImageView and two nested LinearLayouts. inflate
 * builds the view tree and hands it to bind. bind resolves each id in a fixed order and constructs
 * the holder only once all eleven children are found. The instance keeps no other state, and each
 * field is fixed at construction.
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

public final class ActivityNewMarkBinding implements ViewBinding {
  /**
   * Returned by getRoot. Its LinearLayout type depends on the cast in bind, so a layout whose root
   * is another view class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout currentPosition;

  @NonNull
  public final Spinner groupsSpinner;

  @NonNull
  public final Spinner iconColour;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library, so the layout's
   * image_photo element must be that class or a subclass for the typed lookup in bind to succeed.
   */
  @NonNull
  public final CircleImageView imagePhoto;

  @NonNull
  public final EditText markDesc;

  @NonNull
  public final EditText markName;

  @NonNull
  public final EditText markPhone;

  @NonNull
  public final TextView positionChanged;

  @NonNull
  public final SeekBar seekRadio;

  @NonNull
  public final LinearLayout takePhoto;

  @NonNull
  public final TextView textRadio;

  private ActivityNewMarkBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout currentPosition, @NonNull Spinner groupsSpinner,
      @NonNull Spinner iconColour, @NonNull CircleImageView imagePhoto,
      @NonNull EditText markDesc, @NonNull EditText markName, @NonNull EditText markPhone,
      @NonNull TextView positionChanged, @NonNull SeekBar seekRadio,
      @NonNull LinearLayout takePhoto, @NonNull TextView textRadio) {
    this.rootView = rootView;
    this.currentPosition = currentPosition;
    this.groupsSpinner = groupsSpinner;
    this.iconColour = iconColour;
    this.imagePhoto = imagePhoto;
    this.markDesc = markDesc;
    this.markName = markName;
    this.markPhone = markPhone;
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
  public static ActivityNewMarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent means the root's layout_ attributes have no container to
    // resolve against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here, so the inflater never attaches the root itself. The
    // following check adds it only when asked, which keeps the returned root the inflated layout
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_new_mark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewMarkBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Worked case: if both mark_name and seekRadio are absent, id still holds R.id.mark_name when
    // the break fires, because mark_name is checked first. Only that name appears in the
    // exception.
    missingId: {
      id = R.id.current_position;
      LinearLayout currentPosition = ViewBindings.findChildViewById(rootView, id);
      if (currentPosition == null) {
        break missingId;
      }

      id = R.id.groups_spinner;
      Spinner groupsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (groupsSpinner == null) {
        break missingId;
      }

      id = R.id.icon_colour;
      Spinner iconColour = ViewBindings.findChildViewById(rootView, id);
      if (iconColour == null) {
        break missingId;
      }

      id = R.id.image_photo;
      // findChildViewById is generic, so this assignment casts the found view. An image_photo view
      // of another class throws ClassCastException here instead of reaching the null check.
      CircleImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.mark_desc;
      EditText markDesc = ViewBindings.findChildViewById(rootView, id);
      if (markDesc == null) {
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

      return new ActivityNewMarkBinding((LinearLayout) rootView, currentPosition, groupsSpinner,
          iconColour, imagePhoto, markDesc, markName, markPhone, positionChanged, seekRadio,
          takePhoto, textRadio);
    }
    // getResourceName gives the package:type/entry form. A missing mark_phone would therefore read
    // as "Missing required view with ID: <package>:id/mark_phone".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
