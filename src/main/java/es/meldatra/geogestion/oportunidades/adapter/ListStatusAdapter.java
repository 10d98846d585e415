/*
 * Backs a RecyclerView of statuses, each row showing "description - valoration%" and a checkbox
 * tied to the status's selected flag. Tapping the checkbox flips that flag on the shared Status
 * object and reports it through OnItemCheckListener. Row taps go to the adapter, which passes them
 * to an optional listener. A Filter matches descriptions against typed text using a snapshot taken
 * in the constructor, then rewrites the caller's list in place and redraws every row.
 */
package es.meldatra.geogestion.oportunidades.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Status;

import java.util.ArrayList;
import java.util.List;

public class ListStatusAdapter extends RecyclerView.Adapter<ListStatusAdapter.ListStatusHolder>  implements  Filterable, View.OnClickListener{
    /**
     * The caller's list, held by reference. Filtering clears and refills that same list object.
     */
    private List<Status> listaStatus;
    public static ArrayList<Status> listaStatusCheked;
    /**
     * Optional; while null, row taps are ignored.
     */
    private View.OnClickListener listener;
    /**
     * Shallow copy taken once in the constructor and used as the search source. It shares the
     * Status objects, so selected flags survive filtering; statuses added to the caller's list
     * afterwards are not searched.
     */
    List<Status> listaStatusFull;
    private ListStatusAdapter.OnItemCheckListener onItemCheckListener;

    public interface OnItemCheckListener {
        void onItemCheck(Status item);

        void onItemUncheck(Status item);
    }

    /**
     * The check listener is called on every checkbox tap without a null check, so a non-null one
     * is needed.
     */
    public ListStatusAdapter(List<Status> listaStatus, OnItemCheckListener mOnItemCheckListener) {
        this.listaStatus = listaStatus;
        this.listaStatusFull = new ArrayList<>(listaStatus);
        this.onItemCheckListener = mOnItemCheckListener;
    }

    public ListStatusAdapter.ListStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_list_status, parent, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Row taps reach this adapter's onClick and are forwarded from there.
        v.setOnClickListener(this);
        return new ListStatusAdapter.ListStatusHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListStatusAdapter.ListStatusHolder holder, final int position) {
        final Status currentItem = listaStatus.get(position);

        // For example, a status "Open" with valoration 50 reads "Open - 50%".
        holder.tv_list_status.setText(listaStatus.get(position).getDesc()+" - " +listaStatus.get(position).getValoration()+"%");

        holder.checkBox_item_status.setChecked(listaStatus.get(position).getSelected());
        // This tag is read into pos as the listener below is built, so pos matches this bind's
        // position.
        holder.checkBox_item_status.setTag(position);

        holder.checkBox_item_status.setOnClickListener(new View.OnClickListener() {
            Integer pos = (Integer) holder.checkBox_item_status.getTag();

            @Override
            public void onClick(View v) {

                // The current flag picks the branch: a selected status is cleared and reported
                // through onItemUncheck, an unselected one is set and reported through
                // onItemCheck. currentItem is the same object get(pos) held at bind time.
                if (listaStatus.get(pos).getSelected()) {
                    listaStatus.get(pos).setSelected(false);
                    onItemCheckListener.onItemUncheck(currentItem);
                } else {
                    listaStatus.get(pos).setSelected(true);
                    onItemCheckListener.onItemCheck(currentItem);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return listaStatus.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setOnclickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public static class ListStatusHolder extends RecyclerView.ViewHolder {
        TextView tv_list_status;
        CheckBox checkBox_item_status;

        public ListStatusHolder(View itemView) {
            super(itemView);
            tv_list_status = itemView.findViewById(R.id.txt_item_list_status);
            checkBox_item_status = itemView.findViewById(R.id.checkBox_item_status);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);

        }
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Status> filteredList = new ArrayList<>();

            // A null or empty constraint restores the full snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(listaStatusFull);
            } else {
                // Lowercased, then trimmed: "  OPEN " becomes "open" and matches a description
                // "Open". Text made only of spaces passes the length check but trims to "", which
                // every description contains, so all statuses are kept.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Status item : listaStatusFull) {
                    if (item.getDesc().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the caller's own list object, so the caller holds the filtered
            // contents afterwards. notifyDataSetChanged redraws all rows.
            listaStatus.clear();
            listaStatus.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
