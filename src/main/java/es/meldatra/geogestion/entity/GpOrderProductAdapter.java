/*
 * Feeds a RecyclerView with the products of an order, one gp_item_order row per entry of the list
 * passed in, showing name, line total and quantity. The adapter keeps the caller's list itself
 * rather than a copy, so changes to that list appear after a notify call. A flag given at
 * construction hides the remove area in every row. A row tap reports both the product and its
 * adapter position to the listener.
 */
package es.meldatra.geogestion.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;

import java.util.ArrayList;
import java.util.Locale;

public class GpOrderProductAdapter extends RecyclerView.Adapter<GpOrderProductAdapter.GpOrderProductViewHolder> {

    private final ArrayList<GpProduct> mValues;
    private final OnItemClickListener listener;
    /**
     * When true, every holder hides its R.id.remove layout as soon as it is created. The flag is
     * fixed for the adapter's life.
     */
    private final boolean removeProd;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public GpOrderProductAdapter(ArrayList<GpProduct> items, OnItemClickListener listener, boolean rProds) {
        this.mValues = items;
        this.listener = listener;
        this.removeProd = rProds;
    }

    @Override
    public GpOrderProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gp_item_order, parent, false);
        return new GpOrderProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GpOrderProductViewHolder viewHolder, int position) {

        GpProduct gpProduct = mValues.get(position);
        if(viewHolder != null){
            viewHolder.bind(gpProduct, listener, position);
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public class HeaderViewHolder extends GpOrderProductViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.remove);
            if (removeProd) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inner rather than static, so its constructor can read the adapter's removeProd flag.
     */
    public class GpOrderProductViewHolder extends RecyclerView.ViewHolder{

        public final View mView;
        public final TextView name;
        public final TextView pvp;
        public final TextView qty;
        public final LinearLayout remove;

        public GpOrderProductViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            pvp = view.findViewById(R.id.pvp);
            qty = view.findViewById(R.id.qty);
            remove = view.findViewById(R.id.remove);
            if (removeProd) {
                remove.setVisibility(View.GONE);
            }
        }

        /**
         * The total is formatted with Locale.US so the decimal separator is always a dot: 12.345
         * becomes "12.35" whatever the device locale. The position is captured at bind time, so a
         * click reports the index the row had when it was last bound.
         */
        public void bind(final GpProduct item, final OnItemClickListener listener, final int position) {

            name.setText(item.getName());
            pvp.setText(String.format(Locale.US, "%.2f", item.getTotal()));
            qty.setText(String.valueOf(item.getQty()));

            mView.setOnClickListener(v -> listener.onItemClick(item, position));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(GpProduct item, int position);
    }
}
