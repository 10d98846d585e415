/*
 * Shows one list row per HistCrm record, with its name, product name, total and translated status,
 * using the item_oportunity layout. The list is held by reference, so count and row text follow
 * the caller's list at the moment the view asks. A row is inflated only when no recycled view is
 * passed in, and its four text views are cached in a ViewHolder kept as the view's tag, so reused
 * rows skip the layout lookups.
 */
package es.meldatra.geogestion.oportunidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.HistCrm;

import java.util.ArrayList;

public class OportunityAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HistCrm> arrHistCrms;

    public OportunityAdapter(Context context, ArrayList<HistCrm> arrHistCrms) {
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

        // A null view means nothing can be recycled; the row is inflated with parent supplying
        // layout parameters but not attached, since the list attaches it itself.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_oportunity, parent, false);

            holder.title = (TextView) view.findViewById(R.id.op_name);
            holder.productName = (TextView) view.findViewById(R.id.op_productName);
            holder.total = (TextView) view.findViewById(R.id.op_total);
            holder.status = (TextView) view.findViewById(R.id.op_status);

            view.setTag(holder);
            // These keyed tags are stored apart from the plain tag, so getTag() in the reuse
            // branch still returns the holder.
            view.setTag(R.id.op_name, holder.title);
            view.setTag(R.id.op_productName, holder.productName);
            view.setTag(R.id.op_total, holder.total);
            view.setTag(R.id.op_status, holder.status);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // Text is set on both fresh and recycled rows, overwriting whatever a reused row showed
        // before.
        holder.title.setText(this.arrHistCrms.get(pos).getName());
        holder.productName.setText(this.arrHistCrms.get(pos).getProductName());
        holder.total.setText(this.arrHistCrms.get(pos).getTotal());
        holder.status.setText(this.arrHistCrms.get(pos).getTranslateStatus());

        return view;
    }
    static class ViewHolder {
        protected TextView title;
        protected TextView productName;
        protected TextView total;
        protected TextView status;

    }
}
