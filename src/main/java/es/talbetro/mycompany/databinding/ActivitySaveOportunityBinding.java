/*
 * Binds the activity_save_oportunity layout to twelve typed child references: mostly EditTexts,
 * plus one AutoCompleteTextView, one ImageView, and a LinearLayout with a TextView. inflate
 * creates the tree and delegates to bind, which resolves every child by id in a fixed order. bind
 * either returns a binding in which every field is non-null or throws a NullPointerException
 * naming the first id it could not find. The root is kept as a LinearLayout and returned by
 * getRoot.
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

public final class ActivitySaveOportunityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteDate;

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
  public final TextView txtStatusList;

  /**
   * The constructor is private and is reached only from bind, so all twelve child references
   * arrive already checked for null.
   */
  private ActivitySaveOportunityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deleteDate, @NonNull LinearLayout llStatus, @NonNull EditText opArea,
      @NonNull EditText opComment, @NonNull EditText opNextTs, @NonNull EditText opPrice,
      @NonNull AutoCompleteTextView opProduct, @NonNull EditText opQuantity,
      @NonNull EditText opResponsable, @NonNull EditText opTotal, @NonNull EditText successRate,
      @NonNull TextView txtStatusList) {
    this.rootView = rootView;
    this.deleteDate = deleteDate;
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
    this.txtStatusList = txtStatusList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): no parent supplies LayoutParams and nothing is
   * attached.
   */
  @NonNull
  public static ActivitySaveOportunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaveOportunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root itself. Any attaching happens
    // below, and asking for it with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_save_oportunity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySaveOportunityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The lookups run in the same order as the constructor parameters. The first null ends the
      // block and leaves id pointing at that view, so views further down the list are never
      // searched.
      id = R.id.delete_date;
      ImageView deleteDate = ViewBindings.findChildViewById(rootView, id);
      if (deleteDate == null) {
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
      // The declared type here is AutoCompleteTextView, so a plain EditText under op_product fails
      // this assignment with ClassCastException even though the id is present.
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

      id = R.id.txt_status_list;
      TextView txtStatusList = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusList == null) {
        break missingId;
      }

      // The LinearLayout cast waits until all twelve lookups pass, so a root of the wrong type
      // surfaces only when every child is present.
      return new ActivitySaveOportunityBinding((LinearLayout) rootView, deleteDate, llStatus,
          opArea, opComment, opNextTs, opPrice, opProduct, opQuantity, opResponsable, opTotal,
          successRate, txtStatusList);
    }
    // For example, with op_price absent, delete_date through op_next_ts pass and the op_price
    // check breaks out with id equal to R.id.op_price. The message then reads "Missing required
    // view with ID:" followed by that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
