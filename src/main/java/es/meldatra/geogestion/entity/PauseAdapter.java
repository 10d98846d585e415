/*
 * Lists pauses in a RecyclerView using the item_pause layout, each row showing the pause reason
 * and its duration as text produced by Utils.printTime.
 */
package es.meldatra.geogestion.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

public class PauseAdapter extends RecyclerView.Adapter<PauseAdapter.PauseViewHolder> {

    /**
     * The caller's list is kept by reference, and getItemCount and binding read it directly.
     */
    private final ArrayList<Pause> arrPause;
    private final OnItemClickListener listener;

    public PauseAdapter(ArrayList<Pause> values, OnItemClickListener listener) {
        this.arrPause = values;
        this.listener = listener;
    }

    /**
     * Each position is its own view type, so holders are created per position and only recycled
     * back into that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public PauseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pause, parent, false);
        return new PauseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PauseViewHolder viewHolder, int pos) {
        viewHolder.bind(arrPause.get(pos), listener);
    }

    @Override
    public int getItemCount() {
        return arrPause.size();
    }

    static class PauseViewHolder extends RecyclerView.ViewHolder {

        private TextView reason;
        private TextView duration;

        public PauseViewHolder(View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.reason);
            duration = itemView.findViewById(R.id.duration);
        }

        /**
         * The duration goes through Utils.printTime before display, so its format is decided
         * there. The reason text is shown unchanged.
         */
        public void bind(final Pause item, final OnItemClickListener listener) {
            reason.setText(item.getReason());
            String printTime = Utils.printTime(item.getDuration());
            duration.setText(printTime);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(Pause item);
    }
}
