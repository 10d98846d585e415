/*
 * Shows one list row per HistCrm record, with its name, product name, total, translated status and
 * client name, using the item_hist_oportunity layout. The list is held by reference, so count and
 * contents follow the caller's list whenever the view asks. getView inflates a row only when no
 * recycled view is given and caches its five text views in a ViewHolder set as the view's tag.
 * When a row is reused, the holder is read back from that tag and all five fields are rewritten
 * for the new position.
 */
package es.meldatra.geogestion.oportunidades.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.HistCrm;

import java.util.ArrayList;

public class HistOportunityAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HistCrm> arrHistCrms;

    public HistOportunityAdapter(Context context, ArrayList<HistCrm> arrHistCrms) {
        this.context = context;
        this.arrHistCrms = arrHistCrms;
    }

    @Override
    public int getCount() {
        return this.arrHistCrms.size();
    }

    @Override
    public HistCrm getItem(int i) {
        return this.arrHistCrms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position yields id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder;

        // With no view to recycle, the row is inflated with parent supplying layout parameters but
        // left unattached; the list attaches it.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_hist_oportunity, parent, false);

            holder.title = (TextView) view.findViewById(R.id.op_name);
            holder.productName = (TextView) view.findViewById(R.id.op_productName);
            holder.total = (TextView) view.findViewById(R.id.op_total);
            holder.status = (TextView) view.findViewById(R.id.op_status);
            holder.clientName = (TextView) view.findViewById(R.id.op_clientName);

            view.setTag(holder);
            // Keyed tags live apart from the plain tag, so getTag() below still returns the
            // ViewHolder and not one of these text views.
            view.setTag(R.id.op_name, holder.title);
            view.setTag(R.id.op_productName, holder.productName);
            view.setTag(R.id.op_total, holder.total);
            view.setTag(R.id.op_status, holder.status);
            view.setTag(R.id.op_clientName, holder.clientName);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // All five fields are set on every call, so a recycled row never keeps text from its
        // previous position.
        holder.title.setText(this.arrHistCrms.get(pos).getName());
        holder.productName.setText(this.arrHistCrms.get(pos).getProductName());
        holder.total.setText(this.arrHistCrms.get(pos).getTotal());
        holder.status.setText(this.arrHistCrms.get(pos).getTranslateStatus());
        holder.clientName.setText(this.arrHistCrms.get(pos).getClientName());

        return view;
    }
    static class ViewHolder {
        protected TextView title;
        protected TextView clientName;
        protected TextView productName;
        protected TextView total;
        protected TextView status;

    }
}
