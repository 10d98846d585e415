/*
 * Binds RequestTeam items to item_req_team rows and passes each row tap to an OnItemClickListener.
 * The list is kept by reference, so changes the owner makes to it appear once the owner notifies
 * the adapter. Each row shows name, text, day and detail, plus at most one time block, chosen in
 * bind from the item's adjusted time, full-day label or from/to range.
 */
package es.meldatra.geogestion.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.RequestTeam;

import java.util.ArrayList;

public class RequestsTeamAdapter extends RecyclerView.Adapter<RequestsTeamAdapter.RequestTeamViewHolder> {

    /**
     * The very list object the caller passed in, not a copy.
     */
    private final ArrayList<RequestTeam> arrRequest;
    private final OnItemClickListener listener;

    static class RequestTeamViewHolder extends RecyclerView.ViewHolder {

        private TextView name, text, day, detail, adjustedTime, fullday, from, to;
        /**
         * Visibilities as inflated from the layout, saved so bind can restore them before showing
         * the one block an item needs; without this a rebound row could keep a block shown for a
         * previous item.
         */
        private final int adjustedTimeVisibility, fulldayVisibility, fromVisibility, toVisibility;

        public RequestTeamViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            text = itemView.findViewById(R.id.text);
            day = itemView.findViewById(R.id.day);
            detail = itemView.findViewById(R.id.detail);
            adjustedTime= itemView.findViewById(R.id.hour);
            fullday = itemView.findViewById(R.id.fullday);
            from = itemView.findViewById(R.id.from);
            to = itemView.findViewById(R.id.to);
            adjustedTimeVisibility = adjustedTime.getVisibility();
            fulldayVisibility = fullday.getVisibility();
            fromVisibility = from.getVisibility();
            toVisibility = to.getVisibility();
        }

        /**
         * The if-chain order decides which block wins: adjustedTime, then fullday, then the
         * from/to pair; an item with none keeps the layout's default visibilities.
         */
        public void bind(final RequestTeam item, final OnItemClickListener listener, Context ctx) {
            name.setText(item.getName());
            text.setText(item.getText());
            day.setText(item.getDay());
            detail.setText(item.getDetail());
            adjustedTime.setVisibility(adjustedTimeVisibility);
            fullday.setVisibility(fulldayVisibility);
            from.setVisibility(fromVisibility);
            to.setVisibility(toVisibility);
            if (item.getAdjustedTime() != null) {
                adjustedTime.setVisibility(View.VISIBLE);
                adjustedTime.setText(item.getAdjustedTime());
            } else if(item.getFullday() != null) {
                fullday.setVisibility(View.VISIBLE);
                fullday.setText(item.getFullday());
            } else if (item.getFrom() != null) {
                from.setVisibility(View.VISIBLE);
                from.setText(item.getFrom());
                to.setVisibility(View.VISIBLE);
                to.setText(item.getTo());
            }

            // The listener is set again on every bind so a rebound row reports the item it now
            // shows.
            itemView.setOnClickListener(view -> {
                listener.onItemClick(item);
            });
        }
    }

    public RequestsTeamAdapter(ArrayList<RequestTeam> values, OnItemClickListener listener) {
        this.arrRequest = values;
        this.listener = listener;
    }

    @Override
    public RequestTeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_req_team, parent, false);
        return new RequestTeamViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so RecyclerView reuses
        // a holder only for the same position; onCreateViewHolder ignores the viewType it
        // receives.
        return position;
    }

    @Override
    public void onBindViewHolder(RequestTeamViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        holder.bind(arrRequest.get(position), listener, ctx);
    }

    @Override
    public int getItemCount() {
        return arrRequest.size();
    }

    public interface OnItemClickListener {
        void onItemClick(RequestTeam item);
    }
}
