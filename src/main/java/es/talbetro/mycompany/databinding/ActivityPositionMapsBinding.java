/*
 * Binds the activity_position_maps layout to typed fields: the EditTexts calle, localidad and
 * pais, the buscar TextView, the RadioButtons idNormal and idSatelite, layoutSegmented and a
 * SegmentedSwitcher. bind checks the eight children in the order written and stops at the first id
 * not found, throwing with that id's resource name. Otherwise the private constructor stores them
 * as public final fields that are never null.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.SegmentedSwitcher;

public final class ActivityPositionMapsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView, so callers see only TextView methods even if the layout puts a subclass
   * under this id.
   */
  @NonNull
  public final TextView buscar;

  @NonNull
  public final EditText calle;

  @NonNull
  public final RadioButton idNormal;

  @NonNull
  public final RadioButton idSatelite;

  @NonNull
  public final LinearLayout layoutSegmented;

  @NonNull
  public final EditText localidad;

  @NonNull
  public final EditText pais;

  /**
   * The layout's view with this id must be a SegmentedSwitcher or a subclass of it; otherwise the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SegmentedSwitcher segmented;

  private ActivityPositionMapsBinding(@NonNull LinearLayout rootView, @NonNull TextView buscar,
      @NonNull EditText calle, @NonNull RadioButton idNormal, @NonNull RadioButton idSatelite,
      @NonNull LinearLayout layoutSegmented, @NonNull EditText localidad, @NonNull EditText pais,
      @NonNull SegmentedSwitcher segmented) {
    this.rootView = rootView;
    this.buscar = buscar;
    this.calle = calle;
    this.idNormal = idNormal;
    this.idSatelite = idSatelite;
    this.layoutSegmented = layoutSegmented;
    this.localidad = localidad;
    this.pais = pais;
    this.segmented = segmented;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPositionMapsBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers with no container: the root is created without layout params from a parent and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPositionMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build layout params. If attachToParent is true and the parent
    // is null, the call ends in a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_position_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPositionMapsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    int id;
    // A break from any check skips the return, and id then names the failed lookup. For example,
    // it holds R.id.localidad when buscar through layoutSegmented were found but localidad was
    // not.
    missingId: {
      id = R.id.buscar;
      TextView buscar = ViewBindings.findChildViewById(rootView, id);
      if (buscar == null) {
        break missingId;
      }

      id = R.id.calle;
      EditText calle = ViewBindings.findChildViewById(rootView, id);
      if (calle == null) {
        break missingId;
      }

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

      id = R.id.localidad;
      EditText localidad = ViewBindings.findChildViewById(rootView, id);
      if (localidad == null) {
        break missingId;
      }

      id = R.id.pais;
      EditText pais = ViewBindings.findChildViewById(rootView, id);
      if (pais == null) {
        break missingId;
      }

      id = R.id.segmented;
      SegmentedSwitcher segmented = ViewBindings.findChildViewById(rootView, id);
      if (segmented == null) {
        break missingId;
      }

      return new ActivityPositionMapsBinding((LinearLayout) rootView, buscar, calle, idNormal,
          idSatelite, layoutSegmented, localidad, pais, segmented);
    }
    // The name is resolved through the root's Resources, so the message shows the symbolic id
    // rather than its integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
