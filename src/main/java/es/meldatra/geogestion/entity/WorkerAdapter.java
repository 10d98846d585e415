/*
 * Feeds a list of Worker objects to RecyclerView with the item_worker layout. Each holder finds
 * its two TextViews once and rebinds them whenever a position scrolls into view.
 */
package es.meldatra.geogestion.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;

import java.util.ArrayList;

/**
 * Rows of the team status: each worker's name and current state.
 */
public class WorkerAdapter extends RecyclerView.Adapter<WorkerAdapter.WorkerViewHolder> {

    /**
     * This is the caller's list itself, so the caller must notify the adapter after changing it.
     */
    private final ArrayList<Worker> arrWorkers;

    public WorkerAdapter(ArrayList<Worker> values) {
        this.arrWorkers = values;
    }

    static class WorkerViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView state;

        public WorkerViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder rather than per bind, and reused for every worker the
            // holder shows.
            name = itemView.findViewById(R.id.name);
            state = itemView.findViewById(R.id.state);
        }

        public void bind(final Worker worker) {
            name.setText(worker.getName());
            // A state of "" leaves the row's state text empty.
            state.setText(worker.getState());
        }
    }

    @NonNull
    @Override
    public WorkerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_worker, parent, false);
        return new WorkerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WorkerViewHolder holder, int position) {
        holder.bind(arrWorkers.get(position));
    }

    @Override
    public int getItemCount() {
        return arrWorkers.size();
    }
}
