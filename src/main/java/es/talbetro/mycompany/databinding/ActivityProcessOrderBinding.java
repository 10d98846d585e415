/*
 * Binds the activity_process_order layout: four TextInputEditText fields and the process Button
 * under a LinearLayout root. Either inflate path ends in bind, which looks up contact,
 * deliver_date, observations, process and ref in that order. It throws on the first one not found,
 * naming its resource; on success every public field is set and non-null.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import es.talbetro.mycompany.R;

public final class ActivityProcessOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under this id must be a TextInputEditText; a plain EditText there would fail the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TextInputEditText contact;

  @NonNull
  public final TextInputEditText deliverDate;

  @NonNull
  public final TextInputEditText observations;

  @NonNull
  public final Button process;

  @NonNull
  public final TextInputEditText ref;

  private ActivityProcessOrderBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText contact, @NonNull TextInputEditText deliverDate,
      @NonNull TextInputEditText observations, @NonNull Button process,
      @NonNull TextInputEditText ref) {
    this.rootView = rootView;
    this.contact = contact;
    this.deliverDate = deliverDate;
    this.observations = observations;
    this.process = process;
    this.ref = ref;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProcessOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProcessOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than the parent, which bind needs.
    // When attachToParent is true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_process_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProcessOrderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    int id;
    // id holds the id of the last lookup tried, so after a break it names the missing view. For
    // example, it is R.id.deliver_date when contact exists but deliver_date does not.
    missingId: {
      id = R.id.contact;
      TextInputEditText contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.deliver_date;
      TextInputEditText deliverDate = ViewBindings.findChildViewById(rootView, id);
      if (deliverDate == null) {
        break missingId;
      }

      id = R.id.observations;
      TextInputEditText observations = ViewBindings.findChildViewById(rootView, id);
      if (observations == null) {
        break missingId;
      }

      id = R.id.process;
      Button process = ViewBindings.findChildViewById(rootView, id);
      if (process == null) {
        break missingId;
      }

      id = R.id.ref;
      TextInputEditText ref = ViewBindings.findChildViewById(rootView, id);
      if (ref == null) {
        break missingId;
      }

      return new ActivityProcessOrderBinding((LinearLayout) rootView, contact, deliverDate,
          observations, process, ref);
    }
    // Names come from rootView's Resources, so the message shows a package-qualified id name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
