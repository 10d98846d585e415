/*
 * Binds the activity_hist_forms layout: a LinearLayout root with a CheckBox, two
 * TextInputEditTexts, a Button, a Spinner and a ListView. inflate builds the tree and passes it to
 * bind. bind resolves the six children in order and constructs the object only when each one
 * exists; otherwise it throws, naming the first missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import es.talbetro.mycompany.R;

public final class ActivityHistFormsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxSaved;

  @NonNull
  public final TextInputEditText endDate;

  @NonNull
  public final Button findForms;

  @NonNull
  public final Spinner forms;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextInputEditText startDate;

  /**
   * Private; bind is the only caller, and only after every lookup returned a view.
   */
  private ActivityHistFormsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxSaved, @NonNull TextInputEditText endDate,
      @NonNull Button findForms, @NonNull Spinner forms, @NonNull ListView list,
      @NonNull TextInputEditText startDate) {
    this.rootView = rootView;
    this.checkboxSaved = checkboxSaved;
    this.endDate = endDate;
    this.findForms = findForms;
    this.forms = forms;
    this.list = list;
    this.startDate = startDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistFormsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated without attaching, then added to parent by hand if attachToParent is
   * true; parent must not be null in that case.
   */
  @NonNull
  public static ActivityHistFormsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_hist_forms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistFormsBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up. If, say, find_forms is missing, id is R.id.find_forms at the
    // break and the message names it.
    int id;
    missingId: {
      id = R.id.checkbox_saved;
      CheckBox checkboxSaved = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSaved == null) {
        break missingId;
      }

      id = R.id.end_date;
      TextInputEditText endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.find_forms;
      Button findForms = ViewBindings.findChildViewById(rootView, id);
      if (findForms == null) {
        break missingId;
      }

      id = R.id.forms;
      Spinner forms = ViewBindings.findChildViewById(rootView, id);
      if (forms == null) {
        break missingId;
      }

      // Unlike the other ids, this one comes from the platform's android.R class, so the layout
      // must declare the ListView with that platform id.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextInputEditText startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      // Cast to LinearLayout; any other root type throws a ClassCastException.
      return new ActivityHistFormsBinding((LinearLayout) rootView, checkboxSaved, endDate,
          findForms, forms, list, startDate);
    }
    // Resolves the id held at the break into its name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
