/*
 * Wraps a layout with two title TextViews, two EditText inputs, an inner LinearLayout and a signin
 * TextView in a typed binding. inflate turns the layout into views and calls bind, which fetches
 * the six children by id one after another. The binding is constructed only if none is missing;
 * otherwise bind throws a NullPointerException built from the resource name of the first missing
 * id. getRoot returns the LinearLayout top element.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityAplloginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextViewSubTitulo;

  @NonNull
  public final TextView TextViewTitulo;

  @NonNull
  public final EditText editPhoneNumber;

  @NonNull
  public final EditText editlicensecode;

  @NonNull
  public final LinearLayout reporterView;

  @NonNull
  public final TextView signin;

  private ActivityAplloginBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TextViewSubTitulo, @NonNull TextView TextViewTitulo,
      @NonNull EditText editPhoneNumber, @NonNull EditText editlicensecode,
      @NonNull LinearLayout reporterView, @NonNull TextView signin) {
    this.rootView = rootView;
    this.TextViewSubTitulo = TextViewSubTitulo;
    this.TextViewTitulo = TextViewTitulo;
    this.editPhoneNumber = editPhoneNumber;
    this.editlicensecode = editlicensecode;
    this.reporterView = reporterView;
    this.signin = signin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAplloginBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree that takes no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAplloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_apllogin, parent, false);
    // Adding after inflation, instead of inflating with attachToRoot true, keeps root pointing at
    // the layout's own top view. A null parent with attachToParent true throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAplloginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Each id is assigned before its lookup so that a break leaves it naming the view that
      // failed. Moving the assignment after the lookup would report the previous view instead.
      id = R.id.TextViewSubTitulo;
      TextView TextViewSubTitulo = ViewBindings.findChildViewById(rootView, id);
      if (TextViewSubTitulo == null) {
        break missingId;
      }

      id = R.id.TextViewTitulo;
      TextView TextViewTitulo = ViewBindings.findChildViewById(rootView, id);
      if (TextViewTitulo == null) {
        break missingId;
      }

      id = R.id.editPhoneNumber;
      EditText editPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (editPhoneNumber == null) {
        break missingId;
      }

      id = R.id.editlicensecode;
      EditText editlicensecode = ViewBindings.findChildViewById(rootView, id);
      if (editlicensecode == null) {
        break missingId;
      }

      id = R.id.reporterView;
      LinearLayout reporterView = ViewBindings.findChildViewById(rootView, id);
      if (reporterView == null) {
        break missingId;
      }

      id = R.id.signin;
      TextView signin = ViewBindings.findChildViewById(rootView, id);
      if (signin == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views. The cast requires the inflated root to
      // be a LinearLayout.
      return new ActivityAplloginBinding((LinearLayout) rootView, TextViewSubTitulo,
          TextViewTitulo, editPhoneNumber, editlicensecode, reporterView, signin);
    }
    // The exception names the missing view by resource name, for example
    // "es.talbetro.mycompany:id/signin".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
