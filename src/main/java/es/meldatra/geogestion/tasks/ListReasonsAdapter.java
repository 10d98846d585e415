/*
 * Binds a list of reason strings to RecyclerView rows. The adapter itself is the click listener of
 * every row it creates and relays each click to the one listener set from outside. That listener
 * works out the chosen reason from the clicked view.
 */
package es.meldatra.geogestion.tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.databinding.ItemListSingleStatusBinding;

import java.util.List;

/**
 * Lists the reasons for a not satisfied task, one text row each. Row clicks are forwarded to the
 * listener with the row view, whose adapter position gives the reason.
 */
public class ListReasonsAdapter extends RecyclerView.Adapter<ListReasonsAdapter.ReasonViewHolder> implements View.OnClickListener {
    /**
     * Kept by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list.
     */
    private final List<String> arrReasons;

    private View.OnClickListener listener;

    public ListReasonsAdapter(List<String> arrReasons) {
        this.arrReasons = arrReasons;
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemListSingleStatusBinding binding = ItemListSingleStatusBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // Attached once per created view rather than at each bind, since a recycled view keeps its
        // listener and its position is read only at click time.
        binding.getRoot().setOnClickListener(this);
        return new ReasonViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
        // position is always within 0..size-1 because getItemCount reports the list's size.
        holder.binding.txtItemListStatus.setText(arrReasons.get(position));
    }

    @Override
    public int getItemCount() {
        return arrReasons.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setOnclickListener provides a listener.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setOnclickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the binding so onBindViewHolder reaches the text view without a findViewById lookup.
     */
    static class ReasonViewHolder extends RecyclerView.ViewHolder {
        private final ItemListSingleStatusBinding binding;

        ReasonViewHolder(@NonNull ItemListSingleStatusBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
