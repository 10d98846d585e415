/*
 * Shows a list of groups, each with a name and a checkbox, and reports each tick or untick to an
 * OnItemCheckListener. The adapter keeps the caller's list by reference and stores the selection
 * in each GroupDevice. Because of this, the checkbox state survives view recycling, and a new
 * adapter over the same list shows earlier choices.
 */
package es.meldatra.geogestion.clientes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GroupDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador que se encarga de mostrar la lista de grupos con una casilla para seleccionarlos.
 */
public class ListGroupsAdapter extends RecyclerView.Adapter<ListGroupsAdapter.ListGroupHolder> implements View.OnClickListener {
    /**
     * This is the same list object the caller passed in, so selection flags written here are also
     * seen by the caller.
     */
    private List<GroupDevice> listGroup;
    public static ArrayList<GroupDevice> listGroupCheked;
    List<GroupDevice> listGroupFull;

    private View.OnClickListener listener;
    private final OnItemCheckListener onItemCheckListener;

    public ListGroupsAdapter(List<GroupDevice> listGroup, OnItemCheckListener onItemCheckListener){
        this.listGroup = listGroup;
        // A separate copy made at construction time; later changes to listGroup are not reflected
        // in it.
        this.listGroupFull = new ArrayList<>(listGroup);
        this.onItemCheckListener = onItemCheckListener;
    }

    /**
     * Crea una instancia de la interfaz de usuario del item de la lista de grupos.
     */
    @Override
    public ListGroupHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_products,viewGroup,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        // Whole-row clicks go to this adapter, which forwards them through onClick to the listener
        // set by setOnclickListener.
        view.setOnClickListener(this);
        return new ListGroupHolder(view);
    }

    /**
     * Muestra los datos del grupo en la posición indicada.
     */
    @Override
    public void onBindViewHolder(final ListGroupHolder holder, final int position) {
        final GroupDevice currentItem = listGroup.get(position);
        holder.name.setText(listGroup.get(position).getName());
        // The checkbox is set from the model on every bind, since a recycled holder still shows
        // the previous row's state.
        holder.checkBox.setChecked(listGroup.get(position).getSelected());
        holder.checkBox.setTag(position);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            // The position is read from the tag once, when this listener is created at bind time,
            // so it equals position.
            final Integer pos = (Integer) holder.checkBox.getTag();

            @Override
            public void onClick(View view) {
                // Flips the model flag and then notifies: for example, an unselected row becomes
                // selected and onItemCheck receives that row's item.
                if (listGroup.get(pos).getSelected()) {
                    listGroup.get(pos).setSelected(false);
                    onItemCheckListener.onItemUncheck(currentItem);
                } else {
                    listGroup.get(pos).setSelected(true);
                    onItemCheckListener.onItemCheck(currentItem);
                }
            }
        });
    }

    /**
     * Obtiene el tamaño de la lista.
     */
    @Override
    public int getItemCount() {
        return listGroup.size();
    }


    @Override
    public void onClick(View v) {
        // Row clicks are ignored until a listener has been set.
        if (listener != null){
            listener.onClick(v);
        }
    }

    public void setOnclickListener (View.OnClickListener listener){
        this.listener = listener;
    }

    public interface OnItemCheckListener {
        void onItemCheck(GroupDevice item);
        void onItemUncheck(GroupDevice item);
    }

    public static class ListGroupHolder extends RecyclerView.ViewHolder {

        TextView name;
        CheckBox checkBox;

        public ListGroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_item_list_product);
            checkBox = itemView.findViewById(R.id.checkBox_item_product);
        }

        public void setOnClickListener(View.OnClickListener onClickListener){
            itemView.setOnClickListener(onClickListener);
        }
    }

}
