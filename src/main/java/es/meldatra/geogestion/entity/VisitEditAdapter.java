/*
 * Feeds Visit rows to a list view, each row showing the visit's label beside the string form of
 * its info. getView reuses the recycled row when the list offers one and inflates
 * item_visit_detail only otherwise. In both cases it reaches the two text views through a
 * ViewHolder kept as the row's tag, which spares repeated findViewById lookups.
 */
package es.meldatra.geogestion.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.talbetro.mycompany.R;

import java.util.ArrayList;

public class VisitEditAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Visit> arrVisit;

    public VisitEditAdapter(Context context, ArrayList<Visit> values) {
        this.context = context;
        this.arrVisit = values;
    }

    static class ViewHolder {
        protected TextView txtInfo;
        protected TextView editInfo;
    }

    @Override
    public int getCount() {
        return arrVisit.size();
    }

    @Override
    public Object getItem(int i) {
        return arrVisit.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        ViewHolder viewHolder = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_visit_detail, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtInfo = rowView.findViewById(R.id.label);
            viewHolder.editInfo = rowView.findViewById(R.id.value);
            // The reuse branch reads back only this untagged holder; the keyed tags below also
            // carry each child view under its id.
            rowView.setTag(viewHolder);

            // store the child views with the row view.
            rowView.setTag(R.id.label, viewHolder.txtInfo);
            rowView.setTag(R.id.value, viewHolder.editInfo);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.txtInfo.setText(arrVisit.get(i).getLabel());
        // getInfo() must not be null, since toString is called on it directly.
        viewHolder.editInfo.setText(arrVisit.get(i).getInfo().toString());

        return rowView;
    }
}
