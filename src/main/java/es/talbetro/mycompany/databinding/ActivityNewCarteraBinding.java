/*
 * Binds the activity_new_cartera layout: a LinearLayout root holding two EditTexts. Both inflate
 * overloads inflate the layout, attach it on request, and pass the root to bind. bind finds
 * cartera_desc and then cartera_name, and constructs the binding only when both exist. If a view
 * is missing, the labelled block is left early and the NullPointerException names the missing id;
 * when both are absent it names cartera_desc, the one checked first.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityNewCarteraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText carteraDesc;

  @NonNull
  public final EditText carteraName;

  private ActivityNewCarteraBinding(@NonNull LinearLayout rootView,
      @NonNull EditText carteraDesc, @NonNull EditText carteraName) {
    this.rootView = rootView;
    this.carteraDesc = carteraDesc;
    this.carteraName = carteraName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewCarteraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewCarteraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so that it returns the layout's own root. When
    // attachToParent is true the next step adds it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_new_cartera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewCarteraBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cartera_desc;
      EditText carteraDesc = ViewBindings.findChildViewById(rootView, id);
      if (carteraDesc == null) {
        break missingId;
      }

      id = R.id.cartera_name;
      EditText carteraName = ViewBindings.findChildViewById(rootView, id);
      if (carteraName == null) {
        break missingId;
      }

      return new ActivityNewCarteraBinding((LinearLayout) rootView, carteraDesc, carteraName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
