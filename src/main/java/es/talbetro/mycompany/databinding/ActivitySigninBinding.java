/*
 * Binds the activity_signin layout, which holds two TextViews, a CheckBox, two EditTexts and a
 * nested LinearLayout. inflate turns the layout into views and passes the root to bind; bind
 * checks the six children in a fixed order and either builds the holder or throws naming the first
 * absent id. Fields are final and set once in the private constructor, so a binding always refers
 * to one tree.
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

public final class ActivitySigninBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextViewSubTitulo;

  @NonNull
  public final TextView login;

  @NonNull
  public final CheckBox massive;

  @NonNull
  public final EditText pwd;

  @NonNull
  public final LinearLayout reporterView;

  @NonNull
  public final EditText user;

  /**
   * Only bind calls this constructor, after every lookup has returned non-null.
   */
  private ActivitySigninBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TextViewSubTitulo, @NonNull TextView login, @NonNull CheckBox massive,
      @NonNull EditText pwd, @NonNull LinearLayout reporterView, @NonNull EditText user) {
    this.rootView = rootView;
    this.TextViewSubTitulo = TextViewSubTitulo;
    this.login = login;
    this.massive = massive;
    this.pwd = pwd;
    this.reporterView = reporterView;
    this.user = user;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySigninBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding below means the value handed to bind is the LinearLayout root,
    // not parent.
    View root = inflater.inflate(R.layout.activity_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySigninBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view for the error message.
    int id;
    // Checks run in field order, so when several views are missing only the first is reported;
    // with both login and pwd absent the message names login.
    missingId: {
      TextView TextViewSubTitulo = ViewBindings.findChildViewById(rootView, R.id.TextViewSubTitulo);
      if (TextViewSubTitulo == null) {
        id = R.id.TextViewSubTitulo;
        break missingId;
      }

      TextView login = ViewBindings.findChildViewById(rootView, R.id.login);
      if (login == null) {
        id = R.id.login;
        break missingId;
      }

      CheckBox massive = ViewBindings.findChildViewById(rootView, R.id.massive);
      if (massive == null) {
        id = R.id.massive;
        break missingId;
      }

      EditText pwd = ViewBindings.findChildViewById(rootView, R.id.pwd);
      if (pwd == null) {
        id = R.id.pwd;
        break missingId;
      }

      LinearLayout reporterView = ViewBindings.findChildViewById(rootView, R.id.reporterView);
      if (reporterView == null) {
        id = R.id.reporterView;
        break missingId;
      }

      EditText user = ViewBindings.findChildViewById(rootView, R.id.user);
      if (user == null) {
        id = R.id.user;
        break missingId;
      }

      // The root cast requires the layout's top view to be a LinearLayout; any other type raises
      // ClassCastException.
      return new ActivitySigninBinding((LinearLayout) rootView, TextViewSubTitulo, login, massive,
          pwd, reporterView, user);
    }
    // getResourceName turns the stored numeric id back into package:id/name text for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
