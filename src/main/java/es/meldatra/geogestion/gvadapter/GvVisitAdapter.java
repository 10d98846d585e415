/*
 * Shows a list of Visit entries as label and value rows in a RecyclerView. onCreateViewHolder
 * inflates item_visit_detail and VisitViewHolder looks up the two text views once.
 * onBindViewHolder then passes the visit at that position to bind, which fills both texts. The
 * item count follows the size of the list given to the constructor.
 */
package es.meldatra.geogestion.gvadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Visit;

import java.util.ArrayList;

public class GvVisitAdapter extends RecyclerView.Adapter<GvVisitAdapter.VisitViewHolder> {

    private final Context context;
    private final ArrayList<Visit> arrVisit;


    protected static final String TAG = "GvVisitAdapter";


    public GvVisitAdapter(Context context, ArrayList<Visit> object) {
        this.context = context;
        this.arrVisit = object;

    }

    @Override
    public GvVisitAdapter.VisitViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_visit_detail, viewGroup, false);
        return new VisitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VisitViewHolder holder, int pos) {
        // Takes the context from the bound row instead of the stored field. bind does not use it.
        Context context = holder.itemView.getContext();
        holder.bind(arrVisit.get(pos), context);
    }

    @Override
    public int getItemCount() {
        return arrVisit.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a pooled holder is only reused for the same
        // position.
        return position;
    }

    static class VisitViewHolder extends RecyclerView.ViewHolder {

        protected TextView label;
        protected TextView value;

        public VisitViewHolder(View view) {
            super(view);

            this.label = view.findViewById(R.id.label);
            this.value = view.findViewById(R.id.value);
        }

        public void bind(final Visit item, Context context) {
            // Any exception while filling the row is logged through HyperLog and the row keeps its
            // earlier text. One example is getInfo returning null, which makes toString throw.
            try {

                this.label.setText(item.getLabel());
                this.value.setText(item.getInfo().toString());

            } catch (Exception e) {
                HyperLog.e(TAG, "Exception:" + e.getMessage());
            }
        }

    }

}
