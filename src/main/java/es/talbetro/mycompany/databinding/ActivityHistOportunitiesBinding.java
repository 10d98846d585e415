/*
 * Gives typed access to the views of the activity_hist_oportunities layout, so callers avoid
 * repeated id lookups. Both inflate overloads end in bind, and callers that already hold an
 * inflated root can call bind directly. bind looks up twelve child views in a fixed order. Only
 * when every lookup succeeds does it pass them, with the root, to the private constructor. The
 * first id that cannot be found ends the lookups and raises a NullPointerException that names that
 * id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityHistOportunitiesBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the incoming view to LinearLayout, so a layout with a
   * different root type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnFilter;

  @NonNull
  public final EditText editTextDateEnd;

  @NonNull
  public final EditText editTextDateStart;

  @NonNull
  public final ListView listViewOportunities;

  @NonNull
  public final LinearLayout llHistProducts;

  @NonNull
  public final LinearLayout llListFilters;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rbtnCambio;

  @NonNull
  public final RadioButton rbtnCreacion;

  @NonNull
  public final TextView txtProductsList;

  @NonNull
  public final TextView txtStatusList;

  /**
   * Private, so instances come only from bind, which has already found every argument.
   */
  private ActivityHistOportunitiesBinding(@NonNull LinearLayout rootView, @NonNull Button btnFilter,
      @NonNull EditText editTextDateEnd, @NonNull EditText editTextDateStart,
      @NonNull ListView listViewOportunities, @NonNull LinearLayout llHistProducts,
      @NonNull LinearLayout llListFilters, @NonNull LinearLayout llStatus,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rbtnCambio,
      @NonNull RadioButton rbtnCreacion, @NonNull TextView txtProductsList,
      @NonNull TextView txtStatusList) {
    this.rootView = rootView;
    this.btnFilter = btnFilter;
    this.editTextDateEnd = editTextDateEnd;
    this.editTextDateStart = editTextDateStart;
    this.listViewOportunities = listViewOportunities;
    this.llHistProducts = llHistProducts;
    this.llListFilters = llListFilters;
    this.llStatus = llStatus;
    this.radioGroup = radioGroup;
    this.rbtnCambio = rbtnCambio;
    this.rbtnCreacion = rbtnCreacion;
    this.txtProductsList = txtProductsList;
    this.txtStatusList = txtStatusList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistOportunitiesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistOportunitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. attachToRoot
    // stays false so that the inflater returns the inflated root itself rather than the parent,
    // and attaching is done by the addView below.
    View root = inflater.inflate(R.layout.activity_hist_oportunities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistOportunitiesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id lives outside the labeled block so that, after a break, it still holds the id whose
    // lookup just failed, for the code after the block to report.
    missingId: {
      // Lookups stop at the first null. If btn_filter is found but edit_text_date_end is not, id
      // is left at R.id.edit_text_date_end and no later view is searched.
      id = R.id.btn_filter;
      // findChildViewById searches the views under rootView and returns null when none has the id,
      // which is what each null check relies on.
      Button btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.edit_text_date_end;
      EditText editTextDateEnd = ViewBindings.findChildViewById(rootView, id);
      if (editTextDateEnd == null) {
        break missingId;
      }

      id = R.id.edit_text_date_start;
      EditText editTextDateStart = ViewBindings.findChildViewById(rootView, id);
      if (editTextDateStart == null) {
        break missingId;
      }

      id = R.id.list_view_oportunities;
      ListView listViewOportunities = ViewBindings.findChildViewById(rootView, id);
      if (listViewOportunities == null) {
        break missingId;
      }

      id = R.id.ll_hist_products;
      LinearLayout llHistProducts = ViewBindings.findChildViewById(rootView, id);
      if (llHistProducts == null) {
        break missingId;
      }

      id = R.id.ll_list_filters;
      LinearLayout llListFilters = ViewBindings.findChildViewById(rootView, id);
      if (llListFilters == null) {
        break missingId;
      }

      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rbtn_cambio;
      RadioButton rbtnCambio = ViewBindings.findChildViewById(rootView, id);
      if (rbtnCambio == null) {
        break missingId;
      }

      id = R.id.rbtn_creacion;
      RadioButton rbtnCreacion = ViewBindings.findChildViewById(rootView, id);
      if (rbtnCreacion == null) {
        break missingId;
      }

      id = R.id.txt_products_list;
      TextView txtProductsList = ViewBindings.findChildViewById(rootView, id);
      if (txtProductsList == null) {
        break missingId;
      }

      id = R.id.txt_status_list;
      TextView txtStatusList = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusList == null) {
        break missingId;
      }

      // Reached only when all twelve lookups have succeeded.
      return new ActivityHistOportunitiesBinding((LinearLayout) rootView, btnFilter,
          editTextDateEnd, editTextDateStart, listViewOportunities, llHistProducts, llListFilters,
          llStatus, radioGroup, rbtnCambio, rbtnCreacion, txtProductsList, txtStatusList);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, ending in
    // id/edit_text_date_end in the case traced above, so the message names the view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
