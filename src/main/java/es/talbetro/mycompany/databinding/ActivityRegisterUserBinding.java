/*
 * Binds the activity_register_user layout to typed references. inflate creates the tree and passes
 * its root to bind, which looks up six required children by id in a fixed order. bind either
 * returns a binding holding all six or throws a NullPointerException naming the first id it did
 * not find. The root is cast to LinearLayout only after every child has been found.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityRegisterUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextViewSubTitulo;

  @NonNull
  public final CheckBox massive;

  @NonNull
  public final EditText pwd;

  @NonNull
  public final EditText pwd2;

  @NonNull
  public final LinearLayout reporterView;

  @NonNull
  public final EditText user;

  /**
   * The constructor is private and only bind calls it, after every lookup has succeeded, so no
   * field of a constructed binding is null.
   */
  private ActivityRegisterUserBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TextViewSubTitulo, @NonNull CheckBox massive, @NonNull EditText pwd,
      @NonNull EditText pwd2, @NonNull LinearLayout reporterView, @NonNull EditText user) {
    this.rootView = rootView;
    this.TextViewSubTitulo = TextViewSubTitulo;
    this.massive = massive;
    this.pwd = pwd;
    this.pwd2 = pwd2;
    this.reporterView = reporterView;
    this.user = user;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root is created with no parent to derive layout
   * params from and is left detached.
   */
  @NonNull
  public static ActivityRegisterUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root rather than parent. The explicit
    // addView below does the attaching, and it needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_register_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterUserBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.TextViewSubTitulo;
      TextView TextViewSubTitulo = ViewBindings.findChildViewById(rootView, id);
      if (TextViewSubTitulo == null) {
        break missingId;
      }

      id = R.id.massive;
      CheckBox massive = ViewBindings.findChildViewById(rootView, id);
      if (massive == null) {
        break missingId;
      }

      id = R.id.pwd;
      EditText pwd = ViewBindings.findChildViewById(rootView, id);
      if (pwd == null) {
        break missingId;
      }

      id = R.id.pwd2;
      EditText pwd2 = ViewBindings.findChildViewById(rootView, id);
      if (pwd2 == null) {
        break missingId;
      }

      id = R.id.reporterView;
      LinearLayout reporterView = ViewBindings.findChildViewById(rootView, id);
      if (reporterView == null) {
        break missingId;
      }

      id = R.id.user;
      EditText user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all the lookups. A root of another type that has every
      // child present therefore fails here with ClassCastException rather than with the
      // missing-view error.
      return new ActivityRegisterUserBinding((LinearLayout) rootView, TextViewSubTitulo, massive,
          pwd, pwd2, reporterView, user);
    }
    // id still holds the value set just before the check that failed. If user is the only absent
    // view, the five earlier lookups pass and the message names R.id.user.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
