/*
 * Lists Request objects in a RecyclerView, one item_request row each. onCreateViewHolder inflates
 * the row, and RequestViewHolder looks up its child views once. onBindViewHolder passes the
 * request at that position, the shared click listener and the row's own context to bind. bind
 * fills the texts, reveals the optional parts and tints every text by the request state. Positions
 * index straight into the list handed to the constructor, so its order and size are what the
 * screen shows.
 */
package es.meldatra.geogestion.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {

    /**
     * Supplied by the owner; it receives the Request of the row that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Request item);
    }
    /**
     * Held by reference as passed in, not copied; getItemCount and onBindViewHolder both read it
     * directly.
     */
    private final ArrayList<Request> arrRequest;
    private final OnItemClickListener listener;

    public RequestAdapter(ArrayList<Request> values, OnItemClickListener listener) {
        this.arrRequest = values;
        this.listener = listener;
    }

    /**
     * Caches the row's views at construction, so bind only sets values and never searches the view
     * tree.
     */
    static class RequestViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView desc;
        private TextView adjusted;
        private TextView from;
        private TextView to;
        private TextView fullDay;
        private LinearLayout noReport;
        /**
         * The last state bound; only values 1 to 4 select a color, and any other value leaves the
         * layout's text colors.
         */
        int state = 0;

        public RequestViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            adjusted = itemView.findViewById(R.id.adjusted);
            from = itemView.findViewById(R.id.from);
            to = itemView.findViewById(R.id.to);
            fullDay = itemView.findViewById(R.id.fullDay);
            noReport = itemView.findViewById(R.id.noReport);
        }

        @SuppressLint({"UseCompatLoadingForColorStateLists", "UseCompatTextViewDrawableApis"})
        public void bind(final Request request, final OnItemClickListener listener, Context context) {

            // The numeric type is turned into display text by Utils.getTypeRequest, using the row
            // context for resources.
            this.name.setText(Utils.getTypeRequest(context, request.getType()));

            // The description, adjusted time, from/to block and full-day mark are each made
            // visible only when the request carries that data.
            if(!request.getDetail().equals("")) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(request.getDetail());
            }

            // An adjusted time of 0 counts as none; any other value is formatted by
            // Utils.printTime.
            if(request.getAdjustedTime()!=0) {
                adjusted.setVisibility(View.VISIBLE);
                adjusted.setText(Utils.printTime(request.getAdjustedTime()));
            }

            // From and to are shown together: both must be non-null, otherwise the noReport
            // container keeps the visibility set in the layout.
            if(request.getFrom()!=null && request.getTo()!=null) {
                noReport.setVisibility(View.VISIBLE);
                from.setText(request.getFrom());
                to.setText(request.getTo());
            }

            if(request.isFullDay()) {
                fullDay.setVisibility(View.VISIBLE);
            }
            // One color is applied to all six texts. For example, state 2 gives erigeo_green and
            // state 3 gives erigeo_red, while a state of 0 or 5 changes nothing.
            state = request.getState();
            if(state==1) {
                name.setTextColor(context.getResources().getColor(R.color.erigeo_blue_light));
                desc.setTextColor(context.getResources().getColor(R.color.erigeo_blue_light));
                adjusted.setTextColor(context.getResources().getColor(R.color.erigeo_blue_light));
                from.setTextColor(context.getResources().getColor(R.color.erigeo_blue_light));
                to.setTextColor(context.getResources().getColor(R.color.erigeo_blue_light));
                fullDay.setTextColor(context.getResources().getColor(R.color.erigeo_blue_light));
            } else if(state==2) {
                name.setTextColor(context.getResources().getColor(R.color.erigeo_green));
                desc.setTextColor(context.getResources().getColor(R.color.erigeo_green));
                adjusted.setTextColor(context.getResources().getColor(R.color.erigeo_green));
                from.setTextColor(context.getResources().getColor(R.color.erigeo_green));
                to.setTextColor(context.getResources().getColor(R.color.erigeo_green));
                fullDay.setTextColor(context.getResources().getColor(R.color.erigeo_green));
            } else if(state==3) {
                name.setTextColor(context.getResources().getColor(R.color.erigeo_red));
                desc.setTextColor(context.getResources().getColor(R.color.erigeo_red));
                adjusted.setTextColor(context.getResources().getColor(R.color.erigeo_red));
                from.setTextColor(context.getResources().getColor(R.color.erigeo_red));
                to.setTextColor(context.getResources().getColor(R.color.erigeo_red));
                fullDay.setTextColor(context.getResources().getColor(R.color.erigeo_red));
            }else if(state==4) {
                name.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
                desc.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
                adjusted.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
                from.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
                to.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
                fullDay.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
            }

            // The click listener is set again on every bind, so a tap reports the request
            // currently bound to this row.
            itemView.setOnClickListener(v -> listener.onItemClick(request));
        }
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        // The context comes from the row view itself, so the adapter needs no context of its own.
        Context context = holder.itemView.getContext();
        holder.bind(arrRequest.get(position), this.listener, context);
    }

    @Override
    public int getItemCount() {
        return arrRequest.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only hands a
     * holder back for the same position. onCreateViewHolder ignores the type and inflates the same
     * layout for all rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
