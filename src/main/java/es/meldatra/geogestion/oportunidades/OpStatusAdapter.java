/*
 * An ArrayAdapter for a status dropdown: the closed view shows only a status's description.
 * Dropdown rows also add its valoration percentage when a status list is stored in the
 * arrStatusOportunity preference. The adapter reads straight from the list passed in, with no
 * copy.
 */
package es.meldatra.geogestion.oportunidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Status;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

public class OpStatusAdapter extends ArrayAdapter {

    Context context;
    ArrayList<Status> arrStatus;

    public OpStatusAdapter(Context context, ArrayList<Status> arrStatus) {

        super(context, 0, arrStatus);
        this.context = context;
        // Keeps the caller's list itself, so changes made through that reference show here after a
        // notifyDataSetChanged.
        this.arrStatus = arrStatus;
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return arrStatus.size();
    }

    @Override
    public Status getItem(int i) {
        return arrStatus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Scans from index 1, so index 0 is never returned; the result is the first later index whose
     * val matches ignoring case, or -1. For [Rejected, Review, Pending], "review" gives 1 and
     * "rejected" gives -1.
     */
    public int getPosByVal(String val) {
        for (int i = 1; i < arrStatus.size(); i++) {
            if (arrStatus.get(i).getVal().equalsIgnoreCase(val))
                return i;
        }

        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_status, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.status_text);
        // The percentage is appended only for statuses loaded from the preference, and not when
        // valoration is -1; a description "X" with valoration 50 shows "X - 50%".
        if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {
            if (arrStatus.get(position).getValoration() == -1)
                textView.setText(arrStatus.get(position).getDesc());
            else
                textView.setText(arrStatus.get(position).getDesc() + " - " + arrStatus.get(position).getValoration() + "%");
        }else {
            textView.setText(arrStatus.get(position).getDesc());
        }
        return convertView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_status, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.status_text);
        textView.setText(arrStatus.get(i).getDesc());
        return convertView;
    }
}
