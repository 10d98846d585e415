/*
 * Shows group chats in a RecyclerView, one row per GroupChat, each built from
 * ItemGroupChatBinding. onCreateViewHolder inflates a row, and onBindViewHolder passes the group
 * at that position together with the shared listener to ChatViewHolder.bind. getItemCount reports
 * the list size.
 */
package es.meldatra.geogestion.entity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.databinding.ItemGroupChatBinding;

import java.util.ArrayList;

/**
 * Rows of group chats: the group's initial in a circle beside its name. A tap on a row is
 * forwarded to the listener with that row's group.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(GroupChat item);
    }

    /**
     * The list passed in is kept as the same object, not copied. After changing it, the caller
     * must notify the adapter so the rows are redrawn.
     */
    private final ArrayList<GroupChat> arrGroups;
    private final OnItemClickListener listener;

    public ChatAdapter(ArrayList<GroupChat> values, OnItemClickListener listener) {
        this.arrGroups = values;
        this.listener = listener;
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        private final ItemGroupChatBinding binding;

        public ChatViewHolder(@NonNull ItemGroupChatBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final GroupChat item, final OnItemClickListener listener) {
            // name must not be null, because isEmpty is called on it below. For example, a group
            // named "ventas" shows "V" in the circle.
            String name = item.getName();
            binding.name.setText(name);
            // An unnamed group shows an empty circle
            binding.letter.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
            // The listener is set on every bind, so a recycled row reports its current group, not
            // the one it showed before.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        return new ChatViewHolder(ItemGroupChatBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        holder.bind(arrGroups.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return arrGroups.size();
    }
}
