/*
 * Wraps the activity_list_visit layout, a LinearLayout root holding one ListView, as a typed
 * binding. The inflate overloads inflate the layout, optionally add it to the given parent, and
 * hand the root to bind. bind looks the ListView up by id and fails with a NullPointerException
 * naming list_view_visitas when it is absent. With a single required view the labelled block has
 * just one exit, so the error message can only ever name that id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListVisitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewVisitas;

  private ActivityListVisitBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewVisitas) {
    this.rootView = rootView;
    this.listViewVisitas = listViewVisitas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached yields the layout root itself, which is what bind and getRoot expect;
    // parent only lends its layout params.
    View root = inflater.inflate(R.layout.activity_list_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListVisitBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.list_view_visitas;
      ListView listViewVisitas = ViewBindings.findChildViewById(rootView, id);
      if (listViewVisitas == null) {
        break missingId;
      }

      return new ActivityListVisitBinding((LinearLayout) rootView, listViewVisitas);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
