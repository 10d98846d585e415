/*
 * Lists incidences in a RecyclerView using the item_request layout, showing each incidence's
 * detail text in the app's orange color and forwarding a row tap to the listener with that
 * incidence.
 */
package es.meldatra.geogestion.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;

import java.util.ArrayList;

public class IncidenceAdapter extends RecyclerView.Adapter<IncidenceAdapter.IncidenceViewHolder> {

    private final ArrayList<Incidence> arrIncidence;
    private final OnItemClickListener listener;

    public IncidenceAdapter(ArrayList<Incidence> values, OnItemClickListener listener) {
        this.arrIncidence = values;
        this.listener = listener;
    }

    /**
     * Returning the position makes every row its own view type. onCreateViewHolder therefore runs
     * for each new position, and a holder is only recycled back into the position it was created
     * for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public IncidenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request, parent, false);
        return new IncidenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IncidenceViewHolder viewHolder, int pos) {
        // The context comes from the row view, so bind can resolve the color resource without the
        // adapter holding a Context.
        Context context = viewHolder.itemView.getContext();
        viewHolder.bind(arrIncidence.get(pos), listener, context);
    }

    @Override
    public int getItemCount() {
        return arrIncidence.size();
    }

    static class IncidenceViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView desc;

        public IncidenceViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
        }

        /**
         * The text color is set again on every bind, using the row's own resources.
         */
        public void bind(final Incidence item, final OnItemClickListener listener, Context ctx) {
            name.setText(item.getDetail());
            name.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(Incidence item);
    }
}
