/*
 * Binds the activity_statistics layout: inflate creates a detached LinearLayout tree and passes it
 * to bind, which looks up the listStats RecyclerView and wraps it with the root. Missing views
 * surface as a NullPointerException naming the resource id rather than as a null field, so
 * listStats is never null once a binding exists.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listStats;

  private ActivityStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listStats) {
    this.rootView = rootView;
    this.listStats = listStats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false for the inflater so the returned view is the layout root; attaching
    // happens below only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatisticsBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view for the error message.
    int id;
    missingId: {
      RecyclerView listStats = ViewBindings.findChildViewById(rootView, R.id.listStats);
      if (listStats == null) {
        id = R.id.listStats;
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw.
      return new ActivityStatisticsBinding((LinearLayout) rootView, listStats);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
