/*
 * Backs a RecyclerView of products, each row showing a name and a checkbox tied to the product's
 * selected flag. Tapping the checkbox flips that flag on the shared Product object and reports the
 * change through OnItemCheckListener. Row taps go to the adapter, which forwards them to an
 * optional listener. A Filter matches names against a typed text, searching a snapshot taken in
 * the constructor, and then rewrites the caller's list in place and redraws every row.
 */
package es.meldatra.geogestion.oportunidades.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class ListProductsAdapter extends RecyclerView.Adapter<ListProductsAdapter.ListProductsHolder>  implements  Filterable, View.OnClickListener{
    /**
     * The caller's list, held by reference. Filtering clears and refills that same list object.
     */
    private List<Product> listaProductos;
    public static ArrayList<Product> listaProductosCheked;
    /**
     * Optional; while null, row taps do nothing.
     */
    private View.OnClickListener listener;
    /**
     * Shallow copy made once in the constructor, used as the search source. It holds the same
     * Product objects, so selected flags persist across filters; items added to the caller's list
     * later are not in it.
     */
    List<Product> listaProductosFull;
    private OnItemCheckListener onItemCheckListener;

    public interface OnItemCheckListener {
        void onItemCheck(Product item);

        void onItemUncheck(Product item);
    }

    /**
     * The listener is called on every checkbox tap without a null check, so a non-null one is
     * needed.
     */
    public ListProductsAdapter(List<Product> listaProductos, OnItemCheckListener mOnItemCheckListener) {
        this.listaProductos = listaProductos;
        this.listaProductosFull = new ArrayList<>(listaProductos);
        this.onItemCheckListener = mOnItemCheckListener;
    }

    public ListProductsAdapter.ListProductsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_list_products, parent, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Each row's taps go to this adapter, which forwards them in onClick.
        v.setOnClickListener(this);
        return new ListProductsHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListProductsHolder holder, final int position) {
        final Product currentItem = listaProductos.get(position);

        holder.tv_list_product.setText(listaProductos.get(position).getName());

        holder.checkBox_item_product.setChecked(listaProductos.get(position).getSelected());
        // The position stored here is read back into pos as soon as the listener below is created,
        // so pos always equals this bind's position.
        holder.checkBox_item_product.setTag(position);

        holder.checkBox_item_product.setOnClickListener(new View.OnClickListener() {
            Integer pos = (Integer) holder.checkBox_item_product.getTag();

            @Override
            public void onClick(View v) {

                // The flag read here decides the toggle: selected becomes unselected and fires
                // onItemUncheck, otherwise it becomes selected and fires onItemCheck. currentItem
                // is the object that get(pos) returned at bind time.
                if (listaProductos.get(pos).getSelected()) {
                    listaProductos.get(pos).setSelected(false);
                    onItemCheckListener.onItemUncheck(currentItem);
                } else {
                    listaProductos.get(pos).setSelected(true);
                    onItemCheckListener.onItemCheck(currentItem);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return listaProductos.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setOnclickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public static class ListProductsHolder extends RecyclerView.ViewHolder {
        TextView tv_list_product;
        CheckBox checkBox_item_product;

        public ListProductsHolder(View itemView) {
            super(itemView);
            tv_list_product = itemView.findViewById(R.id.txt_item_list_product);
            checkBox_item_product = itemView.findViewById(R.id.checkBox_item_product);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);

        }
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Product> filteredList = new ArrayList<>();

            // An empty or null constraint restores the whole snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(listaProductosFull);
            } else {
                // Lowercased and then trimmed, so "  Torn " becomes "torn" and matches "Tornillo
                // M8". A constraint of only spaces passes the length check, trims to "", and every
                // name contains "", so all items are kept.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Product item : listaProductosFull) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The caller's list object is emptied and refilled, so the caller sees the filtered
            // contents. notifyDataSetChanged rebinds all rows.
            listaProductos.clear();
            listaProductos.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
