/*
 * Shows a list of calendar days as circles in a RecyclerView, each circle with the day number and
 * the short month name. The adapter holds the day list and a single colour state that applies to
 * all rows. onCreateViewHolder inflates the item layout, and onBindViewHolder passes the row's day
 * and that state to the holder's bind, which colours and fills the views.
 */
package es.meldatra.geogestion.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.CircleViewHolder> {

    private ArrayList<CalendarDay> arrDays;
    /**
     * Applies to every row alike; any value other than 1 or 2 leaves the layout's default colours
     * in place.
     */
    private int state; //Estado: 1 naranja, 2 verde


    public CircleAdapter(ArrayList<CalendarDay> arrDays,int state) {
        this.arrDays = arrDays;
        this.state = state;
    }

    static class CircleViewHolder extends RecyclerView.ViewHolder {
        //Variables de la card
        protected TextView txtDay;
        protected TextView txtMonth;
        protected LinearLayout color; //Color asignado

        public CircleViewHolder(View v) {
            super(v);
            txtDay=  v.findViewById(R.id.day);
            txtMonth = v.findViewById(R.id.month);
            color = v.findViewById(R.id.color);
        }

        public void bind(Context context,CalendarDay calendarDay,int state) {
            if(state==1){
                color.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                txtDay.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
                txtMonth.setTextColor(context.getResources().getColor(R.color.erigeo_orange));
            }else if(state==2){
                color.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                txtDay.setTextColor(context.getResources().getColor(R.color.erigeo_green));
                txtMonth.setTextColor(context.getResources().getColor(R.color.erigeo_green));
            }
            txtDay.setText(String.valueOf(calendarDay.getDay()));
            // The pattern uses the device's default locale, so the month text follows the system
            // language; the dot removal below handles locales whose short month names end in one.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");

            //Mes abreviado sin punto
            txtMonth.setText(sdf.format(calendarDay.getDate()).replace(".",""));
        }
    }

    @Override
    public CircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day_circle, parent, false);
        return new CircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CircleViewHolder holder, int position) {
        holder.bind(holder.itemView.getContext(),arrDays.get(position),state);
    }

    @Override
    public int getItemCount() {
        return arrDays.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }

}
