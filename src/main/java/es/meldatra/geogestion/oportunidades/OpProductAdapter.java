/*
 * An ArrayAdapter that shows product names in the item_status row layout and filters them by name
 * prefix. getView and getCount read arrProducts. The first filtering pass copies arrProducts into
 * arrProductsAll. Each later pass selects from that copy and publishes its result back into
 * arrProducts.
 */
package es.meldatra.geogestion.oportunidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class OpProductAdapter extends ArrayAdapter {

    Context context;
    /**
     * The products currently shown; each filter result replaces this list as a whole.
     */
    private ArrayList<Product> arrProducts;
    /**
     * The full list as it stood at the first filter call; it stays null until then.
     */
    private ArrayList<Product> arrProductsAll;

    private LayoutInflater layoutInflater;

    public OpProductAdapter(Context context, List<Product> customers){
        super(context,0,customers);
        this.context = context;
        // Keeps its own copy, so getView and getCount do not see later changes to the caller's
        // list.
        this.arrProducts = new ArrayList<Product>(customers.size());
        arrProducts.addAll(customers);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Reuses a recycled row when one is given, and inflates item_status only otherwise.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_status,null);
        }
        Product product = arrProducts.get(position);
        TextView textView = (TextView) view.findViewById(R.id.status_text);
        textView.setText(product.getName());
        return view;
    }

    @Override
    public int getCount() {
        return arrProducts.size();
    }

    @Override
    public Product getItem(int position) {
        return arrProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Taken on first use, so every later constraint is matched against the full list
            // rather than against an earlier, narrower result.
            if(arrProductsAll == null){
                synchronized (lock){
                    arrProductsAll = new ArrayList<Product>(arrProducts);
                }
            }
            // A null or empty constraint restores the whole list.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    filterResults.values = arrProductsAll;
                    filterResults.count = arrProductsAll.size();
                }
            } else {
                // Matching is a case-insensitive prefix test on the name: "ca" keeps "Cable" and
                // "CAMERA" but not "Micable".
                String prefixString = constraint.toString().toLowerCase();

                List<Product> values;
                values = arrProductsAll;
                List<Product> valuesCount = new ArrayList<>();

                for (Product value : values) {
                    String valueText = value.getName().toLowerCase();

                    if (valueText.startsWith(prefixString)) {
                        valuesCount.add(value);
                    }
                }
                filterResults.values = valuesCount;
                filterResults.count = valuesCount.size();
            }

            return filterResults;
        }

        // Guards the creation of the full-list copy and the read of it when no constraint is
        // given.
        private final Object lock = new Object();
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            //noinspection unchecked
            if (filterResults.values != null) {
                arrProducts = (ArrayList<Product>) filterResults.values;
            } else {
                arrProducts = null;
            }
            // A non-empty result redraws the list; an empty one invalidates it.
            if (filterResults.count > 0) {
                notifyDataSetChanged();

            } else {
                notifyDataSetInvalidated();
            }

        }

    };
}
