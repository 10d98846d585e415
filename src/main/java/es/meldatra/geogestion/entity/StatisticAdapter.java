/*
 * Binds a list of Statistic values to card_stat cards, one card per position, and reads the list
 * in place whenever RecyclerView asks for a position or a count.
 */
package es.meldatra.geogestion.entity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.databinding.CardStatBinding;

import java.util.ArrayList;

/**
 * Cells of the team's time control: one card per group with its percent, as text and as a bar.
 */
public class StatisticAdapter extends RecyclerView.Adapter<StatisticAdapter.StatisticViewHolder> {

    /**
     * The caller's own list, not a copy, so changes to it show only after the caller notifies the
     * adapter.
     */
    private final ArrayList<Statistic> arrStatistics;

    public StatisticAdapter(ArrayList<Statistic> values) {
        this.arrStatistics = values;
    }

    static class StatisticViewHolder extends RecyclerView.ViewHolder {
        private final CardStatBinding binding;

        public StatisticViewHolder(@NonNull CardStatBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final Statistic statistic) {
            binding.name.setText(statistic.getGroup());
            // The same int feeds the label and the bar, so 45 shows as "45%" with the bar at 45;
            // no clamping is done here.
            binding.porcent.setText(statistic.getPercent() + "%");
            binding.progressQuantity.setProgress(statistic.getPercent());
        }
    }

    @NonNull
    @Override
    public StatisticViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; parent only supplies
        // the layout params.
        return new StatisticViewHolder(CardStatBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StatisticViewHolder holder, int position) {
        holder.bind(arrStatistics.get(position));
    }

    @Override
    public int getItemCount() {
        return arrStatistics.size();
    }
}
