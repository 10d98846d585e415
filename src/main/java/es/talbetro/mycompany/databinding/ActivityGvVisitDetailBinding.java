/*
 * Binds the activity_gv_visit_detail layout, holding its LinearLayout root and eight child views:
 * an ImageView, a LinearLayout, a RadioGroup, two RadioButtons and three EditTexts. inflate builds
 * the tree and delegates to bind. bind finds each child and fails on the first one that is absent;
 * if all are found, it passes them to the private constructor. After that, the object only serves
 * the stored references.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityGvVisitDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteHour;

  @NonNull
  public final LinearLayout llItinerariesConf;

  /**
   * presentNo and presentYes are looked up from the root independently of presentRadio, so bind
   * does not check that they sit inside that group.
   */
  @NonNull
  public final RadioButton presentNo;

  @NonNull
  public final RadioGroup presentRadio;

  @NonNull
  public final RadioButton presentYes;

  @NonNull
  public final EditText visitComment;

  @NonNull
  public final EditText visitDuration;

  @NonNull
  public final EditText visitHour;

  /**
   * Only bind calls this, after checking that each view argument is non-null.
   */
  private ActivityGvVisitDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deleteHour, @NonNull LinearLayout llItinerariesConf,
      @NonNull RadioButton presentNo, @NonNull RadioGroup presentRadio,
      @NonNull RadioButton presentYes, @NonNull EditText visitComment,
      @NonNull EditText visitDuration, @NonNull EditText visitHour) {
    this.rootView = rootView;
    this.deleteHour = deleteHour;
    this.llItinerariesConf = llItinerariesConf;
    this.presentNo = presentNo;
    this.presentRadio = presentRadio;
    this.presentYes = presentYes;
    this.visitComment = visitComment;
    this.visitDuration = visitDuration;
    this.visitHour = visitHour;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGvVisitDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and is added by hand when attachToParent is true; a null parent
   * in that case fails at addView.
   */
  @NonNull
  public static ActivityGvVisitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gv_visit_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the eight ids in declaration order; the first missing view ends the labeled block
   * early.
   */
  @NonNull
  public static ActivityGvVisitDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. For instance, if present_radio is missing, the break
    // leaves id as R.id.present_radio and the exception names it.
    int id;
    missingId: {
      id = R.id.delete_hour;
      ImageView deleteHour = ViewBindings.findChildViewById(rootView, id);
      if (deleteHour == null) {
        break missingId;
      }

      id = R.id.ll_itineraries_conf;
      LinearLayout llItinerariesConf = ViewBindings.findChildViewById(rootView, id);
      if (llItinerariesConf == null) {
        break missingId;
      }

      id = R.id.present_no;
      RadioButton presentNo = ViewBindings.findChildViewById(rootView, id);
      if (presentNo == null) {
        break missingId;
      }

      id = R.id.present_radio;
      RadioGroup presentRadio = ViewBindings.findChildViewById(rootView, id);
      if (presentRadio == null) {
        break missingId;
      }

      id = R.id.present_yes;
      RadioButton presentYes = ViewBindings.findChildViewById(rootView, id);
      if (presentYes == null) {
        break missingId;
      }

      id = R.id.visit_comment;
      EditText visitComment = ViewBindings.findChildViewById(rootView, id);
      if (visitComment == null) {
        break missingId;
      }

      id = R.id.visit_duration;
      EditText visitDuration = ViewBindings.findChildViewById(rootView, id);
      if (visitDuration == null) {
        break missingId;
      }

      id = R.id.visit_hour;
      EditText visitHour = ViewBindings.findChildViewById(rootView, id);
      if (visitHour == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the supplied root is not a LinearLayout.
      return new ActivityGvVisitDetailBinding((LinearLayout) rootView, deleteHour, llItinerariesConf,
          presentNo, presentRadio, presentYes, visitComment, visitDuration, visitHour);
    }
    // Converts the id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
