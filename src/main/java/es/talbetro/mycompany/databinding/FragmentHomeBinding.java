/*
 * Binds the home layout, rooted in a ScrollView, to eighteen typed child references. These are two
 * containers, two RecyclerViews, two MaterialButtons, nine counter-style TextViews plus a
 * percentage TextView, and two ProgressBars. Callers obtain an instance through inflate, which
 * creates the tree from the layout resource, or through bind on an existing tree. bind checks the
 * children one by one in a fixed order and stops at the first one that is missing, throwing with
 * that child's resource name. Only a fully resolved set of views ever reaches the private
 * constructor, so every public field is non-null once an instance exists.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import es.talbetro.mycompany.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The ConstraintLayout and the two LinearLayouts below are container views exposed so callers
   * can change them as a group, for example their visibility.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final LinearLayout director;

  @NonNull
  public final RecyclerView listEvents;

  @NonNull
  public final RecyclerView listModules;

  @NonNull
  public final LinearLayout modules;

  @NonNull
  public final MaterialButton notifManage;

  /**
   * The num* fields are TextViews that bind only locates. This class never reads or writes their
   * text.
   */
  @NonNull
  public final TextView numBaja;

  @NonNull
  public final TextView numHolidays;

  @NonNull
  public final TextView numHomeOffice;

  @NonNull
  public final TextView numIncidences;

  @NonNull
  public final TextView numOffice;

  @NonNull
  public final TextView numPermisos;

  @NonNull
  public final TextView numRequests;

  @NonNull
  public final TextView numSchedule;

  @NonNull
  public final TextView porcent;

  /**
   * Both ProgressBars are plain references. Their ranges and progress values are set by whoever
   * holds the binding.
   */
  @NonNull
  public final ProgressBar progressGlobal;

  @NonNull
  public final ProgressBar progressQuantity;

  @NonNull
  public final MaterialButton teamManage;

  /**
   * The arguments arrive in the same order bind looks the views up, which is alphabetical by field
   * name. Any new view has to be added to the parameter list, the assignments and the call in bind
   * together.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull LinearLayout director,
      @NonNull RecyclerView listEvents, @NonNull RecyclerView listModules,
      @NonNull LinearLayout modules, @NonNull MaterialButton notifManage,
      @NonNull TextView numBaja, @NonNull TextView numHolidays, @NonNull TextView numHomeOffice,
      @NonNull TextView numIncidences, @NonNull TextView numOffice, @NonNull TextView numPermisos,
      @NonNull TextView numRequests, @NonNull TextView numSchedule, @NonNull TextView porcent,
      @NonNull ProgressBar progressGlobal, @NonNull ProgressBar progressQuantity,
      @NonNull MaterialButton teamManage) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.director = director;
    this.listEvents = listEvents;
    this.listModules = listModules;
    this.modules = modules;
    this.notifManage = notifManage;
    this.numBaja = numBaja;
    this.numHolidays = numHolidays;
    this.numHomeOffice = numHomeOffice;
    this.numIncidences = numIncidences;
    this.numOffice = numOffice;
    this.numPermisos = numPermisos;
    this.numRequests = numRequests;
    this.numSchedule = numSchedule;
    this.porcent = porcent;
    this.progressGlobal = progressGlobal;
    this.progressQuantity = progressQuantity;
    this.teamManage = teamManage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The covariant return type gives callers the ScrollView root without casting the
    // ViewBinding's View.
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater derive layout params, while attachToParent = false
    // keeps the inflater from adding the root itself. That avoids adding it twice when the next
    // step does so. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each lookup writes id before searching, so breaking out of this block leaves id set to the
    // first view not found. If constraintLayout through num_incidences are present but num_office
    // is absent, id is R.id.num_office and the lookups for num_permisos onward are never run.
    missingId: {
      id = R.id.constraintLayout;
      // findChildViewById searches the root's descendants, not the root, so these ids must sit
      // inside the ScrollView's child hierarchy.
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.director;
      LinearLayout director = ViewBindings.findChildViewById(rootView, id);
      if (director == null) {
        break missingId;
      }

      id = R.id.listEvents;
      RecyclerView listEvents = ViewBindings.findChildViewById(rootView, id);
      if (listEvents == null) {
        break missingId;
      }

      id = R.id.listModules;
      RecyclerView listModules = ViewBindings.findChildViewById(rootView, id);
      if (listModules == null) {
        break missingId;
      }

      id = R.id.modules;
      LinearLayout modules = ViewBindings.findChildViewById(rootView, id);
      if (modules == null) {
        break missingId;
      }

      id = R.id.notif_manage;
      MaterialButton notifManage = ViewBindings.findChildViewById(rootView, id);
      if (notifManage == null) {
        break missingId;
      }

      id = R.id.num_baja;
      TextView numBaja = ViewBindings.findChildViewById(rootView, id);
      if (numBaja == null) {
        break missingId;
      }

      id = R.id.num_holidays;
      TextView numHolidays = ViewBindings.findChildViewById(rootView, id);
      if (numHolidays == null) {
        break missingId;
      }

      id = R.id.num_home_office;
      TextView numHomeOffice = ViewBindings.findChildViewById(rootView, id);
      if (numHomeOffice == null) {
        break missingId;
      }

      id = R.id.num_incidences;
      TextView numIncidences = ViewBindings.findChildViewById(rootView, id);
      if (numIncidences == null) {
        break missingId;
      }

      id = R.id.num_office;
      TextView numOffice = ViewBindings.findChildViewById(rootView, id);
      if (numOffice == null) {
        break missingId;
      }

      id = R.id.num_permisos;
      TextView numPermisos = ViewBindings.findChildViewById(rootView, id);
      if (numPermisos == null) {
        break missingId;
      }

      id = R.id.num_requests;
      TextView numRequests = ViewBindings.findChildViewById(rootView, id);
      if (numRequests == null) {
        break missingId;
      }

      id = R.id.num_schedule;
      TextView numSchedule = ViewBindings.findChildViewById(rootView, id);
      if (numSchedule == null) {
        break missingId;
      }

      id = R.id.porcent;
      TextView porcent = ViewBindings.findChildViewById(rootView, id);
      if (porcent == null) {
        break missingId;
      }

      id = R.id.progress_global;
      ProgressBar progressGlobal = ViewBindings.findChildViewById(rootView, id);
      if (progressGlobal == null) {
        break missingId;
      }

      id = R.id.progress_quantity;
      ProgressBar progressQuantity = ViewBindings.findChildViewById(rootView, id);
      if (progressQuantity == null) {
        break missingId;
      }

      id = R.id.team_manage;
      MaterialButton teamManage = ViewBindings.findChildViewById(rootView, id);
      if (teamManage == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView. Any other root type throws
      // ClassCastException even after all eighteen children were found.
      return new FragmentHomeBinding((ScrollView) rootView, constraintLayout, director, listEvents,
          listModules, modules, notifManage, numBaja, numHolidays, numHomeOffice, numIncidences,
          numOffice, numPermisos, numRequests, numSchedule, porcent, progressGlobal,
          progressQuantity, teamManage);
    }
    // The numeric id is turned into a readable resource name so the exception message identifies
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
