/*
 * Shows Stat entries as cards with a name, a percentage text and a progress bar, each card filled
 * by StatViewHolder.bind with the card's context. The percentage is the stat's quantity as a share
 * of its global value.
 */
package es.meldatra.geogestion.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

public class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.StatViewHolder> {

    private final ArrayList<Stat> arrStats;


    public StatsAdapter(ArrayList<Stat> values) {
        this.arrStats = values;
    }

    static class StatViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView porcent;
        private ProgressBar progress_quantity;

        public StatViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            porcent = itemView.findViewById(R.id.porcent);
            progress_quantity = itemView.findViewById(R.id.progress_quantity);
        }

        @SuppressLint({"UseCompatLoadingForColorStateLists", "UseCompatTextViewDrawableApis"})
        public void bind(final Stat stat, Context context) {

            // A null or empty title falls back to the string resource whose name is the stat type,
            // resolved through Utils.getStringIdentifier.
            if(stat.getTitle()!=null && !stat.getTitle().equals(""))
                this.name.setText(stat.getTitle());
            else
                this.name.setText(context.getString(Utils.getStringIdentifier(context.getApplicationContext(), stat.getType())));

            // Percent of global, left at 0.0 when global is 0. For example, quantity 3 of global 8
            // gives 37.5, while any quantity over a global of 0 gives 0.0.
            Double porcentage = 0.0;
            if(stat.getGlobal()!=0.0) {
                porcentage = (stat.getQuantity()/stat.getGlobal())*100;
            }

            // Two decimals in the default locale, so 37.5 shows as 37.50% or 37,50% depending on
            // the device locale.
            porcent.setText(String.format("%.2f", porcentage) + "%");

            // Rounded for the bar, so 37.5 becomes 38; ProgressBar clamps values beyond its
            // maximum.
            progress_quantity.setProgress(  (int) Math.round(porcentage));
        }
    }

    @Override
    public StatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_stat, parent, false);
        return new StatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        holder.bind(arrStats.get(position), context);
    }

    @Override
    public int getItemCount() {
        return arrStats.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
