/*
 * Shows orders in a RecyclerView, filtered by client name, in the same pattern as the client list.
 * The full list arrOrders stays fixed. filteredList is what the rows show, and OrderFilter
 * replaces it with the orders whose client name contains the typed text, ignoring case. Each row
 * shows the client, the creation date, a price with two decimals and a state label resolved
 * through Utils.getState. A tap hands the order to the listener supplied by the caller.
 */
package es.meldatra.geogestion.entity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GpOrderAdapter extends RecyclerView.Adapter<GpOrderAdapter.GpOrderViewHolder> implements Filterable  {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final ArrayList<GpOrder> arrOrders;
    private final OnItemClickListener listener;
    private ArrayList<GpOrder> filteredList;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private OrderFilter orderFilter;

    @Override
    public Filter getFilter() {

        if (orderFilter == null) {
            orderFilter = new OrderFilter();
        }
        return orderFilter;

    }

    private class OrderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            Log.d("constraint", constraint.toString());
            // A non-empty constraint yields a new list of orders whose client name contains it,
            // ignoring case; orders with a null client name never match. An empty constraint
            // returns arrOrders itself, so the full list is shown again.
            if (constraint.length() > 0) {
                ArrayList<GpOrder> filteredArray = new ArrayList<>();

                for (GpOrder o : arrOrders) {
                    if (o.getClientName() != null && o.getClientName().toLowerCase().contains
                        (constraint.toString().toLowerCase())) {
                        filteredArray.add(o);
                    }
                }
                results.count = filteredArray.size();
                results.values = filteredArray;
            } else {
                results.count = arrOrders.size();
                results.values = arrOrders;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the shown list and redraws every row. From then on, positions in
            // onBindViewHolder refer to this list.
            filteredList = (ArrayList<GpOrder>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Both lists start as the caller's own list object, so nothing is filtered at first.
     */
    public GpOrderAdapter(ArrayList<GpOrder> items, OnItemClickListener listener) {
        arrOrders = items;
        this.listener = listener;
        filteredList = items;
    }


    @Override
    public GpOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_order_state, parent, false);
        // The parent's Context is passed to the holder so bind can resolve the state string
        // resource later.
        return new GpOrderViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(GpOrderViewHolder gpOrderViewHolder, int position) {
        GpOrder order = filteredList.get(position);
        if (gpOrderViewHolder != null) {
            gpOrderViewHolder.bind(order, listener);
        }
    }

    @Override public int getItemCount() {
        return filteredList.size();
    }

    public static class GpOrderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder has its own formatter using the default locale and time zone, so the same
         * timestamp can show a different day on devices in different zones.
         */
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        public final TextView client;
        public final TextView date;
        public final TextView amount;
        public final TextView state;
        public final View mView;
        private Context ctx;

        public GpOrderViewHolder(View itemView, Context context) {
            super(itemView);
            mView = itemView;
            ctx = context;

            client = (TextView) itemView.findViewById(R.id.client);
            date = (TextView) itemView.findViewById(R.id.date);
            amount = (TextView) itemView.findViewById(R.id.amount);
            state = (TextView) itemView.findViewById(R.id.state);
        }

        public void bind(final GpOrder item, final OnItemClickListener listener) {
            client.setText(item.getClientName());
            // createdTs is in seconds and is multiplied by 1000L to make Date milliseconds. Using
            // a long literal keeps large values from overflowing as ints; for example, 0 becomes
            // 01/01/1970 in a UTC zone.
            date.setText(formatter.format(new Date(item.getCreatedTs()*1000L)));
            // Locale.US always gives a dot as the decimal separator and two decimals, so 12.5 is
            // shown as "12.50" whatever the device language.
            amount.setText(String.format(Locale.US, "%.2f", item.getPrice()));
            // Utils.getState turns the status into a string resource id, which ctx then resolves
            // into the text shown.
            state.setText(ctx.getString(Utils.getState(item.getStatus())));
            mView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GpOrder item);
    }
}
