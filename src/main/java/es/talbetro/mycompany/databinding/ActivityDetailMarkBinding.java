/*
 * Connects the activity_detail_mark layout, whose root is a ScrollView, to typed references for
 * its text views, image and button. inflate builds the tree and passes the root to bind. bind
 * checks each required id in turn and constructs the binding only when all of them resolve, so a
 * returned binding never holds a null field. Otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

/**
 * Holds final references to the root ScrollView and each required child, all assigned once by the
 * private constructor.
 */
public final class ActivityDetailMarkBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView markAddress;

  @NonNull
  public final TextView markDesc;

  @NonNull
  public final TextView markMail;

  @NonNull
  public final TextView markName;

  @NonNull
  public final TextView markPhone;

  @NonNull
  public final ImageView markPhoto;

  @NonNull
  public final TextView markRadio;

  @NonNull
  public final TextView markRef;

  @NonNull
  public final Button saveImage;

  @NonNull
  public final TextView textSuccess;

  /**
   * Private, so instances come only from bind, which has already verified that every argument is
   * non-null.
   */
  private ActivityDetailMarkBinding(@NonNull ScrollView rootView, @NonNull TextView markAddress,
      @NonNull TextView markDesc, @NonNull TextView markMail, @NonNull TextView markName,
      @NonNull TextView markPhone, @NonNull ImageView markPhoto, @NonNull TextView markRadio,
      @NonNull TextView markRef, @NonNull Button saveImage, @NonNull TextView textSuccess) {
    this.rootView = rootView;
    this.markAddress = markAddress;
    this.markDesc = markDesc;
    this.markMail = markMail;
    this.markName = markName;
    this.markPhone = markPhone;
    this.markPhoto = markPhoto;
    this.markRadio = markRadio;
    this.markRef = markRef;
    this.saveImage = saveImage;
    this.textSuccess = textSuccess;
  }

  /**
   * Returns the ScrollView root; the return type is narrowed from ViewBinding's View so callers
   * avoid a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailMarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps the parent's layout
    // params on the root. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_detail_mark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order decides which id is reported: if mark_phone and textSuccess are both absent,
   * the message names mark_phone.
   */
  @NonNull
  public static ActivityDetailMarkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.mark_address;
      TextView markAddress = ViewBindings.findChildViewById(rootView, id);
      if (markAddress == null) {
        break missingId;
      }

      id = R.id.mark_desc;
      TextView markDesc = ViewBindings.findChildViewById(rootView, id);
      if (markDesc == null) {
        break missingId;
      }

      id = R.id.mark_mail;
      TextView markMail = ViewBindings.findChildViewById(rootView, id);
      if (markMail == null) {
        break missingId;
      }

      id = R.id.mark_name;
      TextView markName = ViewBindings.findChildViewById(rootView, id);
      if (markName == null) {
        break missingId;
      }

      id = R.id.mark_phone;
      TextView markPhone = ViewBindings.findChildViewById(rootView, id);
      if (markPhone == null) {
        break missingId;
      }

      id = R.id.mark_photo;
      ImageView markPhoto = ViewBindings.findChildViewById(rootView, id);
      if (markPhoto == null) {
        break missingId;
      }

      id = R.id.mark_radio;
      TextView markRadio = ViewBindings.findChildViewById(rootView, id);
      if (markRadio == null) {
        break missingId;
      }

      id = R.id.mark_ref;
      TextView markRef = ViewBindings.findChildViewById(rootView, id);
      if (markRef == null) {
        break missingId;
      }

      // Declared as Button, so a view with this id of an incompatible type would fail at
      // assignment with ClassCastException rather than return null.
      id = R.id.saveImage;
      Button saveImage = ViewBindings.findChildViewById(rootView, id);
      if (saveImage == null) {
        break missingId;
      }

      id = R.id.textSuccess;
      TextView textSuccess = ViewBindings.findChildViewById(rootView, id);
      if (textSuccess == null) {
        break missingId;
      }

      // Only reached when every lookup found its view; the cast requires the root to be a
      // ScrollView.
      return new ActivityDetailMarkBinding((ScrollView) rootView, markAddress, markDesc, markMail,
          markName, markPhone, markPhoto, markRadio, markRef, saveImage, textSuccess);
    }
    // id holds the last id assigned before the break, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
