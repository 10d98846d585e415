/*
 * Binds the activity_routes layout, rooted in a ConstraintLayout, to six typed references,
 * including a RecyclerView, a Spinner and two CheckBoxes. inflate builds the tree and hands it to
 * bind, which resolves each child by id in a fixed order. bind either returns a fully populated
 * binding or throws a NullPointerException naming the first id it did not find. Callers reach the
 * tree through getRoot and the public final fields.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityRoutesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button find;

  @NonNull
  public final CheckBox noVisited;

  @NonNull
  public final Spinner priority;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerRoutes;

  @NonNull
  public final CheckBox visited;

  /**
   * The constructor is private and is reached only from bind, once every lookup has returned
   * non-null.
   */
  private ActivityRoutesBinding(@NonNull ConstraintLayout rootView, @NonNull Button find,
      @NonNull CheckBox noVisited, @NonNull Spinner priority, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerRoutes, @NonNull CheckBox visited) {
    this.rootView = rootView;
    this.find = find;
    this.noVisited = noVisited;
    this.priority = priority;
    this.progressBar = progressBar;
    this.recyclerRoutes = recyclerRoutes;
    this.visited = visited;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false); the root is left without a parent and gets no
   * LayoutParams from one.
   */
  @NonNull
  public static ActivityRoutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout root. With attachToParent true, the
    // root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_routes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRoutesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.find;
      Button find = ViewBindings.findChildViewById(rootView, id);
      if (find == null) {
        break missingId;
      }

      // The view is looked up by R.id.no_visited and stored as noVisited. A view under that id
      // that is not a CheckBox fails the assignment with ClassCastException.
      id = R.id.no_visited;
      CheckBox noVisited = ViewBindings.findChildViewById(rootView, id);
      if (noVisited == null) {
        break missingId;
      }

      id = R.id.priority;
      Spinner priority = ViewBindings.findChildViewById(rootView, id);
      if (priority == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_routes;
      RecyclerView recyclerRoutes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRoutes == null) {
        break missingId;
      }

      id = R.id.visited;
      CheckBox visited = ViewBindings.findChildViewById(rootView, id);
      if (visited == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all six lookups succeed, so a wrongly typed root
      // shows up only when every child is present.
      return new ActivityRoutesBinding((ConstraintLayout) rootView, find, noVisited, priority,
          progressBar, recyclerRoutes, visited);
    }
    // id names the first lookup that failed. If priority and visited are both absent, the check on
    // priority breaks out first, so only priority is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
