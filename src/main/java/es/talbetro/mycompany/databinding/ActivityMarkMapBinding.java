/*
 * Gives typed access to the activity_mark_map layout: a LinearLayout root with two RadioButtons,
 * an inner LinearLayout and a SegmentedSwitcher. The inflate overloads inflate the layout, attach
 * it to the parent on request, and delegate to bind. bind resolves the four children by id in the
 * order idNormal, idSatelite, layoutSegmented, segmented. The binding exists only if all four are
 * found; otherwise bind throws a NullPointerException naming the first missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.SegmentedSwitcher;

public final class ActivityMarkMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton idNormal;

  @NonNull
  public final RadioButton idSatelite;

  @NonNull
  public final LinearLayout layoutSegmented;

  /**
   * The custom switcher is resolved like any framework view. findChildViewById returns it typed as
   * SegmentedSwitcher, so a view of a different class under this id would fail with
   * ClassCastException in bind.
   */
  @NonNull
  public final SegmentedSwitcher segmented;

  private ActivityMarkMapBinding(@NonNull LinearLayout rootView, @NonNull RadioButton idNormal,
      @NonNull RadioButton idSatelite, @NonNull LinearLayout layoutSegmented,
      @NonNull SegmentedSwitcher segmented) {
    this.rootView = rootView;
    this.idNormal = idNormal;
    this.idSatelite = idSatelite;
    this.layoutSegmented = layoutSegmented;
    this.segmented = segmented;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarkMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarkMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here; it is only dereferenced below when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mark_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarkMapBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.idNormal;
      RadioButton idNormal = ViewBindings.findChildViewById(rootView, id);
      if (idNormal == null) {
        break missingId;
      }

      id = R.id.idSatelite;
      RadioButton idSatelite = ViewBindings.findChildViewById(rootView, id);
      if (idSatelite == null) {
        break missingId;
      }

      id = R.id.layoutSegmented;
      LinearLayout layoutSegmented = ViewBindings.findChildViewById(rootView, id);
      if (layoutSegmented == null) {
        break missingId;
      }

      id = R.id.segmented;
      SegmentedSwitcher segmented = ViewBindings.findChildViewById(rootView, id);
      if (segmented == null) {
        break missingId;
      }

      // The root is cast only now, after all four lookups have succeeded.
      return new ActivityMarkMapBinding((LinearLayout) rootView, idNormal, idSatelite,
          layoutSegmented, segmented);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
