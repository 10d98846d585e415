/*
 * Exposes the views of the activity_options_location layout: seven ImageViews, a Button and two
 * nested LinearLayouts under a LinearLayout root. The class does no event handling itself. It
 * stores references so calling code can reach each view without searching the tree. Construction
 * goes through inflate, which calls bind, or through bind directly on an already inflated root.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityOptionsLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView absentIllness;

  @NonNull
  public final ImageView absentOther;

  @NonNull
  public final ImageView absentPersonal;

  @NonNull
  public final ImageView customer;

  @NonNull
  public final ImageView homeoffice;

  @NonNull
  public final ImageView office;

  @NonNull
  public final Button officeConfirm;

  @NonNull
  public final LinearLayout officeOptions;

  @NonNull
  public final ImageView trip;

  @NonNull
  public final LinearLayout workdayOptions;

  private ActivityOptionsLocationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView absentIllness, @NonNull ImageView absentOther,
      @NonNull ImageView absentPersonal, @NonNull ImageView customer, @NonNull ImageView homeoffice,
      @NonNull ImageView office, @NonNull Button officeConfirm,
      @NonNull LinearLayout officeOptions, @NonNull ImageView trip,
      @NonNull LinearLayout workdayOptions) {
    this.rootView = rootView;
    this.absentIllness = absentIllness;
    this.absentOther = absentOther;
    this.absentPersonal = absentPersonal;
    this.customer = customer;
    this.homeoffice = homeoffice;
    this.office = office;
    this.officeConfirm = officeConfirm;
    this.officeOptions = officeOptions;
    this.trip = trip;
    this.workdayOptions = workdayOptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOptionsLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. This is the usual form when the root is set as an
    // activity's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOptionsLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters at this step. Adding the root to it happens
    // below, and only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_options_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOptionsLocationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order below. If office_options is missing, the seven lookups before it
    // succeed and the throw names office_options, while trip and workday_options are never tried.
    missingId: {
      id = R.id.absent_illness;
      // findChildViewById returns a generic type, so this assignment casts. A view under
      // absent_illness that is not an ImageView throws ClassCastException instead of breaking to
      // the error message.
      ImageView absentIllness = ViewBindings.findChildViewById(rootView, id);
      if (absentIllness == null) {
        break missingId;
      }

      id = R.id.absent_other;
      ImageView absentOther = ViewBindings.findChildViewById(rootView, id);
      if (absentOther == null) {
        break missingId;
      }

      id = R.id.absent_personal;
      ImageView absentPersonal = ViewBindings.findChildViewById(rootView, id);
      if (absentPersonal == null) {
        break missingId;
      }

      id = R.id.customer;
      ImageView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.homeoffice;
      ImageView homeoffice = ViewBindings.findChildViewById(rootView, id);
      if (homeoffice == null) {
        break missingId;
      }

      id = R.id.office;
      ImageView office = ViewBindings.findChildViewById(rootView, id);
      if (office == null) {
        break missingId;
      }

      id = R.id.office_confirm;
      Button officeConfirm = ViewBindings.findChildViewById(rootView, id);
      if (officeConfirm == null) {
        break missingId;
      }

      id = R.id.office_options;
      LinearLayout officeOptions = ViewBindings.findChildViewById(rootView, id);
      if (officeOptions == null) {
        break missingId;
      }

      id = R.id.trip;
      ImageView trip = ViewBindings.findChildViewById(rootView, id);
      if (trip == null) {
        break missingId;
      }

      id = R.id.workday_options;
      LinearLayout workdayOptions = ViewBindings.findChildViewById(rootView, id);
      if (workdayOptions == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameters by position. Seven of them are
      // ImageViews, so swapping two would still compile but store the wrong view in each field.
      return new ActivityOptionsLocationBinding((LinearLayout) rootView, absentIllness, absentOther,
          absentPersonal, customer, homeoffice, office, officeConfirm, officeOptions, trip,
          workdayOptions);
    }
    // The id left by the last assignment before the break names the first missing view in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
