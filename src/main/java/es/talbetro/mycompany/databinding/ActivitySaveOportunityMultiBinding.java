/*
 * Binds the activity_save_oportunity_multi layout to fourteen typed child references. It holds the
 * same views as ActivitySaveOportunityBinding plus a LinearLayout under ll_products and a TextView
 * under txt_products_list. inflate builds the tree and passes its root to bind, which checks every
 * child by id in a fixed order. The result is either a binding with no null field or a
 * NullPointerException naming the first id not found. The two classes are separate types, so code
 * that reads their shared fields has to be written against each one.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivitySaveOportunityMultiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteDate;

  @NonNull
  public final LinearLayout llProducts;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final EditText opArea;

  @NonNull
  public final EditText opComment;

  @NonNull
  public final EditText opNextTs;

  @NonNull
  public final EditText opPrice;

  @NonNull
  public final AutoCompleteTextView opProduct;

  @NonNull
  public final EditText opQuantity;

  @NonNull
  public final EditText opResponsable;

  @NonNull
  public final EditText opTotal;

  @NonNull
  public final EditText successRate;

  @NonNull
  public final TextView txtProductsList;

  @NonNull
  public final TextView txtStatusList;

  /**
   * The constructor is private and only bind calls it, after all fourteen lookups have returned
   * non-null views.
   */
  private ActivitySaveOportunityMultiBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deleteDate, @NonNull LinearLayout llProducts,
      @NonNull LinearLayout llStatus, @NonNull EditText opArea, @NonNull EditText opComment,
      @NonNull EditText opNextTs, @NonNull EditText opPrice,
      @NonNull AutoCompleteTextView opProduct, @NonNull EditText opQuantity,
      @NonNull EditText opResponsable, @NonNull EditText opTotal, @NonNull EditText successRate,
      @NonNull TextView txtProductsList, @NonNull TextView txtStatusList) {
    this.rootView = rootView;
    this.deleteDate = deleteDate;
    this.llProducts = llProducts;
    this.llStatus = llStatus;
    this.opArea = opArea;
    this.opComment = opComment;
    this.opNextTs = opNextTs;
    this.opPrice = opPrice;
    this.opProduct = opProduct;
    this.opQuantity = opQuantity;
    this.opResponsable = opResponsable;
    this.opTotal = opTotal;
    this.successRate = successRate;
    this.txtProductsList = txtProductsList;
    this.txtStatusList = txtStatusList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false); the root is left detached and gets no
   * LayoutParams from a parent.
   */
  @NonNull
  public static ActivitySaveOportunityMultiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaveOportunityMultiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root rather than parent. The addView
    // below attaches it only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_save_oportunity_multi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySaveOportunityMultiBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The checks run one at a time and the first null stops the rest, so a tree missing several
      // views reports only the earliest one in this order.
      id = R.id.delete_date;
      ImageView deleteDate = ViewBindings.findChildViewById(rootView, id);
      if (deleteDate == null) {
        break missingId;
      }

      // ll_products is one of the two ids this binding requires beyond those of
      // ActivitySaveOportunityBinding. A tree without it fails here, with ll_products named, even
      // if every other view is present.
      id = R.id.ll_products;
      LinearLayout llProducts = ViewBindings.findChildViewById(rootView, id);
      if (llProducts == null) {
        break missingId;
      }

      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      id = R.id.op_area;
      EditText opArea = ViewBindings.findChildViewById(rootView, id);
      if (opArea == null) {
        break missingId;
      }

      id = R.id.op_comment;
      EditText opComment = ViewBindings.findChildViewById(rootView, id);
      if (opComment == null) {
        break missingId;
      }

      id = R.id.op_next_ts;
      EditText opNextTs = ViewBindings.findChildViewById(rootView, id);
      if (opNextTs == null) {
        break missingId;
      }

      id = R.id.op_price;
      EditText opPrice = ViewBindings.findChildViewById(rootView, id);
      if (opPrice == null) {
        break missingId;
      }

      id = R.id.op_product;
      // The declared type is AutoCompleteTextView, so a view of another type under op_product
      // throws ClassCastException on this assignment rather than being reported as missing.
      AutoCompleteTextView opProduct = ViewBindings.findChildViewById(rootView, id);
      if (opProduct == null) {
        break missingId;
      }

      id = R.id.op_quantity;
      EditText opQuantity = ViewBindings.findChildViewById(rootView, id);
      if (opQuantity == null) {
        break missingId;
      }

      id = R.id.op_responsable;
      EditText opResponsable = ViewBindings.findChildViewById(rootView, id);
      if (opResponsable == null) {
        break missingId;
      }

      id = R.id.op_total;
      EditText opTotal = ViewBindings.findChildViewById(rootView, id);
      if (opTotal == null) {
        break missingId;
      }

      id = R.id.success_rate;
      EditText successRate = ViewBindings.findChildViewById(rootView, id);
      if (successRate == null) {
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

      // The LinearLayout cast is deferred until every child is found, so a root of another type is
      // detected only after all fourteen lookups pass.
      return new ActivitySaveOportunityMultiBinding((LinearLayout) rootView, deleteDate, llProducts,
          llStatus, opArea, opComment, opNextTs, opPrice, opProduct, opQuantity, opResponsable,
          opTotal, successRate, txtProductsList, txtStatusList);
    }
    // For example, if txt_products_list is absent, the twelve earlier checks pass, id is
    // R.id.txt_products_list, and txt_status_list is never looked up. The message is "Missing
    // required view with ID:" followed by that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
