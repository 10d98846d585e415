/*
 * Builds the app's module menu, in which each Module in the list becomes an item_module tile. The
 * tile's label, icon and pending-count badge depend on the module's id. Five ids are handled, and
 * each is switched on or off by a boolean preference read through Utils.getBooleanPrefs with false
 * as the default, so a missing preference shows the greyed icon and a disabled tile. A non-zero
 * pending count shows a badge with the number. The same listener receives every tile tap along
 * with its Module.
 */
package es.meldatra.geogestion.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {

    protected static final String TAG = "ModuleAdapter";
    private final ArrayList<Module> arrModule;
    private final OnItemClickListener listener;

    public ModuleAdapter(ArrayList<Module> values, OnItemClickListener listener) {
        this.arrModule = values;
        this.listener = listener;
    }

    /**
     * Every position gets its own view type, so each tile has its own holder, and a holder is
     * reused only for the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder viewHolder, int pos) {
        Context context = viewHolder.itemView.getContext();
        viewHolder.bind(arrModule.get(pos), listener, context);
    }

    @Override
    public int getItemCount() {
        return arrModule.size();
    }

    static class ModuleViewHolder extends RecyclerView.ViewHolder {

        private View type;
        private ImageView image;
        private TextView text;
        private LinearLayout indic;
        private ImageView image_indic;
        private TextView num_indic;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            indic = itemView.findViewById(R.id.indic);
            image_indic = itemView.findViewById(R.id.image_indic);
            num_indic = itemView.findViewById(R.id.num_indic);
        }

        /**
         * Each branch sets the label, enabled state and icon for one id. The preference that gates
         * each tile is fixed here: "visits" reads "clients", "tasks" reads "technicals" and
         * "orders" reads "order", while "clients" and "forms" read their own names. Ids outside
         * these five leave the inflated layout as it is.
         */
        public void bind(final Module item, final OnItemClickListener listener, Context ctx) {
            // The clients and orders tiles never show a badge, so it is hidden before the
            // preference is checked.
            if(item.id.equals("clients")){
                text.setText(R.string.clients);
                indic.setVisibility(View.INVISIBLE);
                if(Utils.getBooleanPrefs("clients", false)){
                    itemView.setEnabled(true);
                    image.setImageResource(R.drawable.ic_clientes);
                }
                else{
                    itemView.setEnabled(false);
                    image.setImageResource(R.drawable.ic_clientes_disabled);
                }
            }
            else if(item.id.equals("forms")){
                text.setText(R.string.forms);
                // When the tile is enabled, the badge is first made visible and then hidden again
                // if nothing is pending. With 3 pending it shows the forms indicator and the text
                // "3".
                if(Utils.getBooleanPrefs("forms", false)){
                    itemView.setEnabled(true);
                    image.setImageResource(R.drawable.ic_formularios);
                    indic.setVisibility(View.VISIBLE);
                    if(item.getPending() == 0){
                        indic.setVisibility(View.INVISIBLE);
                    } else {
                        image_indic.setImageResource(R.drawable.ndicador_forms);
                        num_indic.setText(""+item.getPending());
                    }
                }
                else{
                    itemView.setEnabled(false);
                    image.setImageResource(R.drawable.ic_formularios_disabled);
                    indic.setVisibility(View.INVISIBLE);
                }
            }
            else if(item.id.equals("visits")){
                text.setText(R.string.agenda);
                // The agenda tile is gated by the "clients" preference, not by one of its own.
                if(Utils.getBooleanPrefs("clients", false)){
                    itemView.setEnabled(true);
                    image.setImageResource(R.drawable.ic_visitas);
                    // A pending count of 0 hides the badge. Any other value, negatives included,
                    // shows the badge with that number.
                    if(item.getPending() == 0){
                        indic.setVisibility(View.INVISIBLE);
                    }else{
                        num_indic.setText(""+item.getPending());
                        image_indic.setImageResource(R.drawable.ndicador_visits);
                        indic.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    itemView.setEnabled(false);
                    image.setImageResource(R.drawable.ic_visitas_disabled);
                    indic.setVisibility(View.INVISIBLE);
                }
            }
            else if(item.id.equals("tasks")){
                text.setText(R.string.tasks);
                // Tasks are enabled by the "technicals" preference.
                if(Utils.getBooleanPrefs("technicals", false)){
                    itemView.setEnabled(true);
                    image.setImageResource(R.drawable.ic_tareas);
                    if(item.getPending() == 0){
                        indic.setVisibility(View.INVISIBLE);
                    }else{
                        num_indic.setText(""+item.getPending());
                        image_indic.setImageResource(R.drawable.ndicador_tasks);
                        indic.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    itemView.setEnabled(false);
                    image.setImageResource(R.drawable.ic_tareas_disabled);
                    indic.setVisibility(View.INVISIBLE);
                }
            }
            else if(item.id.equals("orders")){
                text.setText(R.string.orders);
                indic.setVisibility(View.INVISIBLE);
                // The preference key here is "order", singular.
                if(Utils.getBooleanPrefs("order", false)){
                    itemView.setEnabled(true);
                    image.setImageResource(R.drawable.ic_pedidos);
                }
                else{
                    itemView.setEnabled(false);
                    image.setImageResource(R.drawable.ic_pedidos_disabled);
                }
            }

            // The listener is attached whatever the enabled state. It is set again on every bind,
            // so it refers to the item currently shown.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(Module item);
    }

    /**
     * Plain model for one tile. The id chooses the branch in bind, and pending is the badge count,
     * which stays 0 (hiding the badge) until setPending is called.
     */
    public static class Module {
        private String id;
        private int pending;

        public Module(String id){
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPending() {
            return pending;
        }

        public void setPending(int pending) {
            this.pending = pending;
        }
    }
}
