/*
 * Binds the item_incid_team layout to its root LinearLayout and four TextViews: day, hour, name
 * and type. Callers inflate the layout through either inflate overload, or call bind on a view
 * they already have. bind resolves the four children in order and throws a NullPointerException
 * naming the first id it cannot find.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ItemIncidTeamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView day;

  @NonNull
  public final TextView hour;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView type;

  private ItemIncidTeamBinding(@NonNull LinearLayout rootView, @NonNull TextView day,
      @NonNull TextView hour, @NonNull TextView name, @NonNull TextView type) {
    this.rootView = rootView;
    this.day = day;
    this.hour = hour;
    this.name = name;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIncidTeamBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the full overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIncidTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root rather than the parent; attaching
    // happens below if asked.
    View root = inflater.inflate(R.layout.item_incid_team, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIncidTeamBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups go day, hour, name, type; if hour and type are both absent, the exception names
    // hour.
    missingId: {
      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.hour;
      TextView hour = ViewBindings.findChildViewById(rootView, id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // All four views are present here; the cast requires the layout root to be a LinearLayout.
      return new ItemIncidTeamBinding((LinearLayout) rootView, day, hour, name, type);
    }
    // id still holds the id that failed, resolved to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
