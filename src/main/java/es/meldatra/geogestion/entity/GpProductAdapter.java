/*
 * Shows a searchable product list in which each row renders name, reference, price and units from
 * a gp_item_product layout. The adapter keeps the full list given at construction and a second
 * reference, filteredList, that drives the item count and binding. Search text goes through
 * getFilter(). The filter builds a new list of matches, and once the result is published it is
 * swapped into filteredList and the whole view is refreshed. A row tap passes the product to the
 * listener.
 */
package es.meldatra.geogestion.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;

import java.util.ArrayList;
import java.util.Locale;

public class GpProductAdapter extends RecyclerView.Adapter<GpProductAdapter.GpProductViewHolder> implements Filterable {

    /**
     * Starts as the same list object as arrProducts. After filtering it points either to a new
     * list of matches or back to arrProducts.
     */
    private ArrayList<GpProduct> filteredList;
    private final OnItemClickListener listener;
    private ProductFilter productFilter;
    private final ArrayList<GpProduct> arrProducts;

    public GpProductAdapter(ArrayList<GpProduct> items, OnItemClickListener listener) {
        this.arrProducts = items;
        this.listener = listener;
        this.filteredList = items;
    }

    @Override
    public GpProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gp_item_product, parent, false);
        return new GpProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GpProductViewHolder viewHolder, int pos) {
        viewHolder.bind(filteredList.get(pos), listener);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and then reused, so repeated filter calls share a single Filter instance.
        if (productFilter == null) {
            productFilter = new ProductFilter();
        }

        return productFilter;
    }

    private class ProductFilter extends Filter {
        /**
         * Runs off the UI thread, as Filter requires, and only reads arrProducts. Matching is a
         * case-insensitive substring test on the name, so "cab" matches "Cable Set". A product
         * whose name is null is never included. An empty constraint returns the full original list
         * itself rather than a copy.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            HyperLog.i("constraint",constraint.toString());

            FilterResults results = new FilterResults();
            if (constraint.length() > 0) {
                ArrayList filtD = new ArrayList();
                for(GpProduct prod: arrProducts) {
                    if(prod.getName() != null){
                        if(prod.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtD.add(prod);
                        }
                    }
                }

                results.count = filtD.size();
                results.values = filtD;
            }
            else {
                results.count = arrProducts.size();
                results.values = arrProducts;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredList = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }

    public static class GpProductViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView name;
        public final TextView ref;
        public final TextView pvp;
        public final TextView units;

        public GpProductViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            ref = view.findViewById(R.id.ref);
            pvp = view.findViewById(R.id.pvp);
            units = view.findViewById(R.id.units);
        }

        public void bind(final GpProduct item, final OnItemClickListener listener) {

            name.setText(item.getName());
            ref.setText(item.getRef());
            // Locale.US keeps a dot as the decimal separator, so a price of 4.5 shows as "4.50".
            pvp.setText(String.format(Locale.US, "%.2f", item.getPrice()));
            units.setText( String.valueOf(item.getUnits()));

            mView.setOnClickListener(v -> listener.onItemClick(item));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(GpProduct item);
    }
}
