/*
 * Shows IncidenceTeam items as rows built from item_incid_team, with one text view each for name,
 * type, day and hour. A click on a row passes that row's item to the OnItemClickListener given to
 * the constructor. The list is stored without being copied, so changes the owner makes become
 * visible after it notifies the adapter.
 */
package es.meldatra.geogestion.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.IncidenceTeam;

import java.util.ArrayList;

public class IncidencesTeamAdapter extends RecyclerView.Adapter<IncidencesTeamAdapter.IncidenceTeamViewHolder> {

    private final ArrayList<IncidenceTeam> arrIncidence;
    private final OnItemClickListener listener;

    /**
     * Looks up its four TextViews once, when the row view is created, and bind only sets their
     * text.
     */
    static class IncidenceTeamViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView type;
        private TextView day;
        private TextView hour;

        public IncidenceTeamViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            type = (TextView) view.findViewById(R.id.type);
            day = (TextView) view.findViewById(R.id.day);
            hour = (TextView) view.findViewById(R.id.hour);
        }
        public void bind(final IncidenceTeam item, final OnItemClickListener listener, Context ctx) {
            name.setText(item.getName());
            type.setText(item.getType());
            day.setText(item.getDay());
            hour.setText(item.getHour());
            // The listener is reattached on every bind, so after a rebind a click always reports
            // the item now shown in that row.
            itemView.setOnClickListener(v -> {
                listener.onItemClick(item);
            });
        }
    }

    /**
     * Callback through which row taps reach the owner of the list. IncidencesFragment supplies its
     * getIncidence method here.
     */
    public interface OnItemClickListener {
        void onItemClick(IncidenceTeam item);
    }

    public IncidencesTeamAdapter(ArrayList<IncidenceTeam> values, OnItemClickListener listener) {
        this.arrIncidence = values;
        this.listener = listener;
    }

    @Override
    public IncidenceTeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_incid_team, parent, false);
        return new IncidenceTeamViewHolder(rowView);
    }
    @Override
    public void onBindViewHolder(IncidenceTeamViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        holder.bind(arrIncidence.get(position), listener, context);

    }
    @Override
    public int getItemCount() {
        return arrIncidence.size();
    }
    /**
     * Returning the position makes every row its own view type. As a result, RecyclerView only
     * reuses a holder for the same position and creates a separate holder for each position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
