/*
 * Backs a RecyclerView of statuses, each row showing a status description and its valoration as a
 * percentage, using the item_list_single_status layout. The list is held by reference and read for
 * both count and text on every bind. Every row's click goes to the adapter, which passes it to a
 * listener set through setOnclickListener, if one has been set.
 */
package es.meldatra.geogestion.oportunidades.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Status;

import java.util.List;

public class ListSingleStatusAdapter extends RecyclerView.Adapter<ListSingleStatusAdapter.MyViewHolder> implements View.OnClickListener {
    private List<Status> listaStatus;

    private View.OnClickListener listener;

    public ListSingleStatusAdapter(List<Status> listaStatus) {
        this.listaStatus = listaStatus;
    }

    @Override
    public ListSingleStatusAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.item_list_single_status, parent, false);

        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // The adapter, not the holder, is the row's click listener. That lets one listener handle
        // all rows until a holder's setOnClickListener replaces it.
        v.setOnClickListener(this);
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Status currentItem = listaStatus.get(position);
        // Text takes the form description, " - ", valoration, "%": a status "Open" with valoration
        // 50 shows "Open - 50%".
        holder.tv_list_status.setText(listaStatus.get(position).getDesc()+" - "+listaStatus.get(position).getValoration()+"%");
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return listaStatus.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setOnclickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_list_status;
        public MyViewHolder(View itemView) {
            super(itemView);

            tv_list_status = itemView.findViewById(R.id.txt_item_list_status);
        }

        /**
         * This replaces the adapter set as this row's listener in onCreateViewHolder, so that row
         * no longer forwards clicks to the adapter's listener.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }
}
