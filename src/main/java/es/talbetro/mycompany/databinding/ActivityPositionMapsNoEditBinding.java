/*
 * Binds the activity_position_maps_no_edit layout, which has only two RadioButtons,
 * layoutSegmented and a SegmentedSwitcher, and no text inputs. inflate hands the inflated root to
 * bind. bind resolves those four children in order or throws, naming the first missing id.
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

/**
 * It has the same field names as ActivityPositionMapsBinding, but the two classes share no type
 * beyond ViewBinding, so code written against one cannot take the other.
 */
public final class ActivityPositionMapsNoEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton idNormal;

  @NonNull
  public final RadioButton idSatelite;

  @NonNull
  public final LinearLayout layoutSegmented;

  @NonNull
  public final SegmentedSwitcher segmented;

  private ActivityPositionMapsNoEditBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton idNormal, @NonNull RadioButton idSatelite,
      @NonNull LinearLayout layoutSegmented, @NonNull SegmentedSwitcher segmented) {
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
  public static ActivityPositionMapsNoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPositionMapsNoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the parent given but attachToRoot false, inflate returns the layout root itself, which
    // bind requires. Attaching, when asked for, is a separate addView call.
    View root = inflater.inflate(R.layout.activity_position_maps_no_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPositionMapsNoEditBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    int id;
    // Only four ids are checked. A break leaves id at the failed one, for example R.id.segmented
    // if the first three were found.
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

      // The root is cast only here, after all lookups. A root of the wrong type therefore shows up
      // as ClassCastException only once every child has been found.
      return new ActivityPositionMapsNoEditBinding((LinearLayout) rootView, idNormal, idSatelite,
          layoutSegmented, segmented);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
