/*
 * Binds a layout of five ImageViews and four TextViews to typed fields. Either inflate overload
 * produces the view tree and forwards its root to bind. bind resolves the nine children in the
 * order they are declared, assigning id before each lookup so that a failure can be reported by
 * name. Only a complete set reaches the private constructor, so code holding an instance can use
 * any field without a null check.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityAppinfoBinding implements ViewBinding {
  /**
   * The top LinearLayout is not looked up by id. It is the view passed to bind, cast to
   * LinearLayout when the binding is built.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageBatterySaver;

  @NonNull
  public final ImageView imageLocation;

  @NonNull
  public final ImageView imageReportState;

  @NonNull
  public final ImageView imageViewGPS;

  @NonNull
  public final ImageView imageViewNet;

  @NonNull
  public final TextView lastPositionValue;

  @NonNull
  public final TextView lastSendingValue;

  @NonNull
  public final TextView pendingSendings;

  @NonNull
  public final TextView textReportState;

  private ActivityAppinfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageBatterySaver, @NonNull ImageView imageLocation,
      @NonNull ImageView imageReportState, @NonNull ImageView imageViewGPS,
      @NonNull ImageView imageViewNet, @NonNull TextView lastPositionValue,
      @NonNull TextView lastSendingValue, @NonNull TextView pendingSendings,
      @NonNull TextView textReportState) {
    this.rootView = rootView;
    this.imageBatterySaver = imageBatterySaver;
    this.imageLocation = imageLocation;
    this.imageReportState = imageReportState;
    this.imageViewGPS = imageViewGPS;
    this.imageViewNet = imageViewNet;
    this.lastPositionValue = lastPositionValue;
    this.lastSendingValue = lastSendingValue;
    this.pendingSendings = pendingSendings;
    this.textReportState = textReportState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppinfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false). With no parent, layout params from a container
    // are not applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument, when given, lets the inflater derive the root's layout params.
    // Attaching is deferred to the next step so that the layout's own root, not the parent, goes
    // to bind.
    View root = inflater.inflate(R.layout.activity_appinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppinfoBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // A view with the right id but a different class, such as a TextView under
      // imageBatterySaver, fails with a ClassCastException at the assignment rather than through
      // the missing-id path.
      id = R.id.imageBatterySaver;
      ImageView imageBatterySaver = ViewBindings.findChildViewById(rootView, id);
      if (imageBatterySaver == null) {
        break missingId;
      }

      id = R.id.imageLocation;
      ImageView imageLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageLocation == null) {
        break missingId;
      }

      id = R.id.imageReportState;
      ImageView imageReportState = ViewBindings.findChildViewById(rootView, id);
      if (imageReportState == null) {
        break missingId;
      }

      id = R.id.imageViewGPS;
      ImageView imageViewGPS = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGPS == null) {
        break missingId;
      }

      id = R.id.imageViewNet;
      ImageView imageViewNet = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNet == null) {
        break missingId;
      }

      id = R.id.lastPositionValue;
      TextView lastPositionValue = ViewBindings.findChildViewById(rootView, id);
      if (lastPositionValue == null) {
        break missingId;
      }

      id = R.id.lastSendingValue;
      TextView lastSendingValue = ViewBindings.findChildViewById(rootView, id);
      if (lastSendingValue == null) {
        break missingId;
      }

      id = R.id.pendingSendings;
      TextView pendingSendings = ViewBindings.findChildViewById(rootView, id);
      if (pendingSendings == null) {
        break missingId;
      }

      // textReportState is the last check. Passing it means all nine views were found, and control
      // continues to the constructor call instead of leaving the block.
      id = R.id.textReportState;
      TextView textReportState = ViewBindings.findChildViewById(rootView, id);
      if (textReportState == null) {
        break missingId;
      }

      return new ActivityAppinfoBinding((LinearLayout) rootView, imageBatterySaver, imageLocation,
          imageReportState, imageViewGPS, imageViewNet, lastPositionValue, lastSendingValue,
          pendingSendings, textReportState);
    }
    // A missing view is reported as a NullPointerException carrying its resource name, for example
    // "es.talbetro.mycompany:id/pendingSendings".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
