/*
 * Ties the views of the activity_pause_reason layout to typed public fields. Either inflate
 * overload builds the layout and hands its root to bind, which finds each required child by id and
 * throws with the resource name of the first one it cannot find. The object only holds these
 * references and keeps no other state.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityPauseReasonBinding implements ViewBinding {
  /**
   * This is the same view object as activityPauseReason, because bind passes one cast reference
   * into both parameters.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id: bind takes it straight from the root view, so the layout needs no
   * separate id for it.
   */
  @NonNull
  public final LinearLayout activityPauseReason;

  @NonNull
  public final RadioButton coffee;

  @NonNull
  public final RadioButton doctor;

  @NonNull
  public final LinearLayout durationLayout;

  @NonNull
  public final RadioButton lunch;

  @NonNull
  public final RadioButton other;

  @NonNull
  public final EditText otherPause;

  @NonNull
  public final RadioGroup pausas;

  @NonNull
  public final TimePicker pickerPause;

  private ActivityPauseReasonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityPauseReason, @NonNull RadioButton coffee,
      @NonNull RadioButton doctor, @NonNull LinearLayout durationLayout,
      @NonNull RadioButton lunch, @NonNull RadioButton other, @NonNull EditText otherPause,
      @NonNull RadioGroup pausas, @NonNull TimePicker pickerPause) {
    this.rootView = rootView;
    this.activityPauseReason = activityPauseReason;
    this.coffee = coffee;
    this.doctor = doctor;
    this.durationLayout = durationLayout;
    this.lunch = lunch;
    this.other = other;
    this.otherPause = otherPause;
    this.pausas = pausas;
    this.pickerPause = pickerPause;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPauseReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPauseReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build fitting layout params, while false keeps the
    // returned view as the layout root that bind needs. When attachToParent is true the parent
    // must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_pause_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPauseReasonBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    LinearLayout activityPauseReason = (LinearLayout) rootView;

    int id;
    // A break leaves this block with id still set to the lookup that failed, skipping the return
    // and reaching the throw. For example, if coffee is found but doctor is not, id is R.id.doctor
    // when the message is built.
    missingId: {
      id = R.id.coffee;
      RadioButton coffee = ViewBindings.findChildViewById(rootView, id);
      if (coffee == null) {
        break missingId;
      }

      id = R.id.doctor;
      RadioButton doctor = ViewBindings.findChildViewById(rootView, id);
      if (doctor == null) {
        break missingId;
      }

      id = R.id.durationLayout;
      LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
      if (durationLayout == null) {
        break missingId;
      }

      id = R.id.lunch;
      RadioButton lunch = ViewBindings.findChildViewById(rootView, id);
      if (lunch == null) {
        break missingId;
      }

      id = R.id.other;
      RadioButton other = ViewBindings.findChildViewById(rootView, id);
      if (other == null) {
        break missingId;
      }

      id = R.id.other_pause;
      EditText otherPause = ViewBindings.findChildViewById(rootView, id);
      if (otherPause == null) {
        break missingId;
      }

      id = R.id.pausas;
      RadioGroup pausas = ViewBindings.findChildViewById(rootView, id);
      if (pausas == null) {
        break missingId;
      }

      id = R.id.pickerPause;
      TimePicker pickerPause = ViewBindings.findChildViewById(rootView, id);
      if (pickerPause == null) {
        break missingId;
      }

      return new ActivityPauseReasonBinding((LinearLayout) rootView, activityPauseReason, coffee,
          doctor, durationLayout, lunch, other, otherPause, pausas, pickerPause);
    }
    // getResourceName gives the symbolic package-qualified name, so the message names the id
    // rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
