/*
 * Shows client names in a RecyclerView and narrows the list through a text Filter. The adapter
 * keeps two lists: arrClients is the full list given at construction, and filteredList is the list
 * actually displayed. Filtering builds a new list of clients whose name contains the typed text,
 * ignoring case, or restores the full list when the text is empty. publishResults then swaps the
 * displayed list and redraws every row. Row positions always index filteredList, so a tapped item
 * is the client shown in that row.
 */
package es.meldatra.geogestion.entity;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;

import java.util.ArrayList;

public class GpClientAdapter extends RecyclerView.Adapter<GpClientAdapter.GpClientViewHolder> implements Filterable {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final ArrayList<GpClient> arrClients;
    private final OnItemClickListener listener;
    /**
     * Created on the first getFilter call and reused after that, so every caller shares one
     * filter.
     */
    private ClientFilter clientFilter;
    /**
     * Starts as the very same list object as arrClients and is replaced whenever filter results
     * are published.
     */
    private ArrayList<GpClient> filteredList;
    Activity activity;
    ArrayList<GpClient> clientes;

    @Override
    public Filter getFilter() {

            if (clientFilter == null) {
                clientFilter = new ClientFilter();
            }
            return clientFilter;

    }

    private class ClientFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            Log.d("constraint", constraint.toString());
            if (constraint.length() > 0) {
                ArrayList<GpClient> filteredArray = new ArrayList<>();

                for (GpClient c : arrClients) {
                    if (c.getName() != null && c.getName().toLowerCase().contains
                        (constraint.toString().toLowerCase())) {
                        filteredArray.add(c);
                    }
                }
                results.count = filteredArray.size();
                results.values = filteredArray;
            } else {
                results.count = arrClients.size();
                results.values = arrClients;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and redraws every row, so positions are valid again at
            // once.
            filteredList = (ArrayList<GpClient>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Both lists point to the caller's list, so the first display shows every client unfiltered.
     */
    public GpClientAdapter(ArrayList<GpClient> clientes, OnItemClickListener listener) {
        arrClients = clientes;
        this.listener = listener;
        filteredList = clientes;
    }


    @Override
    public GpClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.gp_item_client, parent, false);
        return new GpClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GpClientViewHolder gpClientViewHolder, int position) {
        // The position refers to the filtered list, not to the full one.
        GpClient client = filteredList.get(position);
        if (gpClientViewHolder != null) {
            gpClientViewHolder.bind(client, listener);
        }
    }

    @Override public int getItemCount() {
        return filteredList.size();
    }

    public static class GpClientViewHolder extends RecyclerView.ViewHolder {
        public GpClient mItem;
        private TextView tvName;
        private final View mView;
        public GpClientViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }

        /**
         * Sets the shown name and rebinds the click so it reports the client now held by this
         * holder.
         */
        public void bind(final GpClient item, final GpClientAdapter.OnItemClickListener listener) {
            tvName.setText(item.getName());
            mView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GpClient item);
    }
}
