package es.meldatra.geogestion.visitas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.HistVisit;

import java.util.ArrayList;

/**
 * Adaptador para la lista de visitas
 */
public class VisitAdapter extends BaseAdapter {

    /**
     * Keeps a row's views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        protected TextView title;
        protected TextView desc;
        protected ImageView color;
    }

    private final Context context;

    /**
     * Holds the caller's list, not a copy. Changes appear after notifyDataSetChanged, and the list
     * must be non-null before getCount runs.
     */
    private final ArrayList<HistVisit> arrHistVisits;

    public VisitAdapter(Context context, ArrayList<HistVisit> arrHistVisits) {

        this.context        = context;
        this.arrHistVisits  = arrHistVisits;
    }

    /**
     * Establecer el número de filas de la lista
     * @return  Número de elementos de la lista
     */
    @Override
    public int getCount() {

        return arrHistVisits.size();
    }

    /**
     * Obtener un elemento determinado
     * @param position  Posición del elemento
     * @return  Elemento seleccionada de la lista
     */
    @Override
    public Object getItem(int position) {

        return arrHistVisits.get(position);
    }

    /**
     * @param position: El número de fila
     * @return: Siempre 0
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // convertView is null when the list has no row to recycle, so a row is inflated and its
        // holder stored as the tag.
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_visit, parent, false);
            // configure view holder
            holder.title   = (TextView)  rowView.findViewById(R.id.visit_title);
            holder.desc    = (TextView)  rowView.findViewById(R.id.visit_desc);

            holder.color   = (ImageView) rowView.findViewById(R.id.mark_color);

            rowView.setTag(holder);

            // These extra tags are keyed by view id. getView reads back only the holder.
            rowView.setTag(R.id.visit_title, holder.title);
            rowView.setTag(R.id.visit_desc, holder.desc);
            rowView.setTag(R.id.visit_color, holder.color);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Presentar nombre y descripción
        String text = "Visita " + arrHistVisits.get(position).getDate();
        holder.title.setText(text);

        // The description is set only when a comment exists. Otherwise the row's text is cleared.
        if(arrHistVisits.get(position).getComment() != null){
            holder.desc.setText(arrHistVisits.get(position).getComment());
        } else {
            holder.desc.setText("");
        }

        return rowView;
    }



}
