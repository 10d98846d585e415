/*
 * Binds a list of clients to checkable rows and lets the user narrow them by name. getView always
 * reads from filteredList, which starts as the same list object as arrClients and is replaced by
 * MarkFilter whenever a filter result is published. Checking a row by hand opens
 * GvVisitDetailActivity with that row's position, its stored visit detail and the date.
 * onActivityResult then writes the returned visits text onto the client, marks it selected and
 * redraws. The context has to be an Activity, because it is cast to one to start the detail
 * screen.
 */
package es.meldatra.geogestion.gvadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.gvitinerarios.GvVisitDetailActivity;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.Objects;

//BaseAdapter --> an adapter able to bind the clients from an ArrayList with the checkboxes
public class GvClientSelectableAdapter extends BaseAdapter implements Filterable {
    private final ArrayList<Client> arrClients;
    private final Context context;
    private ArrayList<Client> filteredList;
    private MarkFilter markFilter;
    /**
     * Not used for display; it is only passed through unchanged as the "date" extra of every
     * detail launch.
     */
    private int date;

    public GvClientSelectableAdapter(Context context, ArrayList<Client> values, int date) {
        this.context = context;
        this.arrClients = values;
        // Both fields point to one list object until a filter publishes, and an empty constraint
        // hands arrClients itself back.
        this.filteredList = values;
        this.date = date;
    }
    @Override
    public int getCount() {
        return this.filteredList.size();
    }
    @Override
    public Client getItem(final int position) {
        return this.filteredList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    /**
     * Request code sent with the launch and checked again in onActivityResult to recognise the
     * detail result.
     */
    public static final int REQUEST_VISIT_DETAIL = 1;

    /**
     * The result is delivered to the hosting Activity, not to an adapter, so this runs only when
     * that Activity passes its result on.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        switch (reqCode) {

            case (REQUEST_VISIT_DETAIL):
                if (resultCode == Activity.RESULT_OK) {

                    Bundle extra = data.getExtras();

                    String visits = data.getStringExtra("visits");
                    // requireNonNull throws NullPointerException if the result carries no "visits"
                    // string or no extras.
                    Objects.requireNonNull(visits);
                    String msg = visits;
                    Log.i("ClientSelectableAdapter", visits);
                    Objects.requireNonNull(extra);
                    Bundle bundle = extra;
                    // This is the row index put in the launch intent, so it tells which row opened
                    // the detail screen.
                    int position = extra.getInt("position");
                    Client client = this.arrClients.get(position);
                    int pos = client.getPosition();
                    // Storing the text here means the next launch for this row sends it back as
                    // the "visits" extra.
                    this.filteredList.get(position).setVisitDetail(visits);
                    this.filteredList.get(position).setSelected(true);
                    notifyDataSetChanged();

                }
                break;
        }

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        //Cache the new row to speed-up the list construction
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  inflater.inflate(R.layout.item_mark_select, parent, false);
            //Create and attach the elements of the row to the cache
            viewHolder.name = view.findViewById(R.id.mark_name);
            viewHolder.desc = view.findViewById(R.id.mark_distance);
            viewHolder.color = view.findViewById(R.id.mark_color);
            viewHolder.check = view.findViewById(R.id.mark_check);
            // The holder is the view's main tag, which is what the recycled branch below reads
            // back.
            view.setTag(viewHolder);
            view.setTag(R.id.mark_name, viewHolder.name);
            view.setTag(R.id.mark_distance, viewHolder.desc);
            view.setTag(R.id.mark_color, viewHolder.color);
            view.setTag(R.id.mark_check, viewHolder.check);

        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Refreshed on every bind because a recycled row may now show a different position.
        viewHolder.check.setTag(position); //with this, we know which position has been checked
        viewHolder.check.setOnCheckedChangeListener((v, checked) -> {

            // isPressed is true only for a user tap, so the programmatic setChecked at the end of
            // getView updates the flag without opening the detail screen.
            if (v.isPressed()) {
                if(v.isChecked()){
                    Intent intent = new Intent(context, GvVisitDetailActivity.class);
                    // TextUtils.isEmpty is true for null and for "", so the extra is only added
                    // when the client already has some detail text.
                    if (this.filteredList.get(position).getVisitDetail() != "" && !TextUtils.isEmpty(this.filteredList.get(position).getVisitDetail())) {
                        intent.putExtra("visits", this.filteredList.get(position).getVisitDetail());
                    }

                    intent.putExtra("position", position);
                    intent.putExtra("date",date);
                    ((Activity) context).startActivityForResult(intent, REQUEST_VISIT_DETAIL);

                }

            }

            // Reads the position from the tag instead of the captured variable; both hold the
            // index set for this bind.
            int getPosition = (Integer) v.getTag();
            this.filteredList.get(getPosition).setSelected(v.isChecked());

        });

        //Create and set the data to the row
        viewHolder.name.setText(this.filteredList.get(position).getNameClient());
        if(this.filteredList.get(position).getDescClient()!=null)
        {
            viewHolder.desc.setText(this.filteredList.get(position).getDescClient());
        }
        else
        {
            viewHolder.desc.setText("");
        }
        // A zero id skips setting the background altogether.
        int idIcon = Utils.setColorIcon(this.filteredList.get(position).getColorClient());
        if(idIcon != 0) {
            // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.color.setBackgroundDrawable(context.getResources().getDrawable(idIcon));
            } else {
                viewHolder.color.setBackground(context.getResources().getDrawable(idIcon));
            }
        }
        // This runs after the listener is attached, so it fires the listener once with isPressed
        // false.
        viewHolder.check.setChecked(this.filteredList.get(position).isSelected());
        viewHolder.check.setEnabled(true);

        return view;
    }

    static class ViewHolder {
        protected TextView name;
        protected TextView desc;
        protected ImageView color;
        protected CheckBox check;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first request, and the same filter instance is returned on every later
        // call.
        if (this.markFilter == null)
        {
            this.markFilter = new MarkFilter();
        }
        return this.markFilter;
    }

    private class MarkFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread, so it only builds a new list and never
            // touches filteredList.
            Log.d("constraint",constraint.toString());
            FilterResults results = new FilterResults();
            //If there's nothing to filter on, return the original data for your list
            if(constraint.length() > 0)
            {
                ArrayList<Client> filterList = new ArrayList<>();
                for(Client client : arrClients)
                {
                    if((client.getNameClient().toLowerCase())
                            .contains(constraint.toString().toLowerCase()))
                    {
                        filterList.add(client);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }else
            {
                results.count = arrClients.size();
                results.values = arrClients;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so the list is swapped and the rows are redrawn
            // there.
            filteredList = (ArrayList<Client>) results.values;
            notifyDataSetChanged();
        }
    }

}
