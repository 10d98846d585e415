/*
 * Feeds a RecyclerView from one list that mixes Client and Tarea rows. getItemViewType picks the
 * row kind from the runtime class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the item and binds it. The constructor loads or creates a JSON record in
 * the "clientsVisited" preference with a "day" field and an "arrVisited" list of client ids.
 * Client rows shown for today have a switch that adds or removes their id in that list and writes
 * the whole JSON back. Taps on either row kind go to OnItemClickListener.
 */
package es.meldatra.geogestion.gvadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.entity.ClientTask;
import es.meldatra.geogestion.entity.Tarea;
import es.meldatra.geogestion.utils.Utils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GvClientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final String TAG = "GvClientAdapter";



    /**
     * The constructor assigns the caller's list itself, not a copy, so changes made by the caller
     * need a notify call to show.
     */
    private List<ClientTask> mData = new ArrayList<>();
    private final OnItemClickListener listener;
    /**
     * Fixed when the adapter is built; every visited-switch distance check uses this one position.
     */
    private final Location currentLocation;
    private final Activity act;
    /**
     * Fixed per adapter, so switch visibility is the same for every client row.
     */
    private final boolean isToday;
    private static final int TYPE_CLIENT = 1;
    private static final int TYPE_TASK = 2;

    private final Gson gson = new Gson();
    /**
     * arrVisited and json mirror the stored preference. Each toggle puts the list back into json
     * and rewrites the whole string.
     */
    private ArrayList<String> arrVisited;
    /**
     * Gson type token used to turn the stored JSON array text back into a list of strings.
     */
    Type type = new TypeToken<ArrayList<String>>() {}.getType();
    JSONObject json = new JSONObject();

    public interface OnItemClickListener {
        void onItemClick(Client item);
        void onItemClickTarea(Tarea item);
    }

    public GvClientAdapter(List<ClientTask> values, OnItemClickListener listener, Location currentLocation, Activity act,boolean isToday) {
        mData = values;
        this.listener = listener;
        this.currentLocation = currentLocation;
        this.act = act;
        this.isToday = isToday;

        try{
            // An existing record is parsed and keeps its stored "day". If it lacks "arrVisited" or
            // fails to parse, the catch only logs and arrVisited stays null.
            if(!Utils.getStringPrefs("clientsVisited","").isEmpty()){
                HyperLog.e(TAG,"CLIENTS_VISITED: "+Utils.getStringPrefs("clientsVisited",""));

                json = new JSONObject(Utils.getStringPrefs("clientsVisited",""));
                arrVisited = gson.fromJson(json.getString("arrVisited"), type);
            }else{
                // With no stored record, a new one is created with the current time as "day" and
                // an empty list, and it is saved at once.
                json = new JSONObject();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                String currentTime = sdf.format(new Date());
                json.put("day", currentTime);
                arrVisited = new ArrayList<>();
                json.put("arrVisited", this.arrVisited);
                Utils.setStringPrefs("clientsVisited", json.toString());

            }

        }catch (Exception e){

            HyperLog.e(TAG,"exception:CLIENTS_VISITED:adapter:"+e.getMessage());

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // The default case covers the -1 returned for unknown items. It inflates the client
        // layout, but onBindViewHolder's default case leaves that row unbound.
        switch (viewType) {
            case TYPE_CLIENT:
                 v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mark, parent, false);
                viewHolder = new GvClientViewHolder(v);
                break;
            case TYPE_TASK:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tarea, parent, false);
                viewHolder = new TareaViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mark, parent, false);
                viewHolder = new GvClientViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_CLIENT:
                // The casts rely on getItemViewType having already checked the item with
                // instanceof.
                Client item = (Client) mData.get(position);
                ((GvClientViewHolder) holder).bind(item, listener, act);
                break;
            case TYPE_TASK:
                Tarea tarea = (Tarea) mData.get(position);
                ((TareaViewHolder) holder).showDetails(tarea, listener, act);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    class GvClientViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;
        protected TextView desc;
        protected TextView poid;
        protected ImageView color;
        protected TextView hour;
        protected TextView comment;
        protected SwitchCompat isVisited;

        public GvClientViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.mark_name);
            desc = itemView.findViewById(R.id.mark_distance);
            poid = itemView.findViewById(R.id.mark_poid);
            color = itemView.findViewById(R.id.mark_color);
            hour = itemView.findViewById(R.id.mark_hour);
            comment = itemView.findViewById(R.id.mark_comment);
            isVisited = itemView.findViewById(R.id.isVisited);

        }

        public void bind(final Client item, final OnItemClickListener listener, Activity act) {
            name.setText(item.getNameClient());
            // getDescClient must not return null, or isEmpty throws here.
            if(!item.getDescClient().isEmpty()) {
                desc.setText(item.getDescClient());
            } else {
                desc.setText("");
            }
            // A result of 0 means no drawable, and the background is left as it was. A recycled
            // holder then keeps the previous row's color.
            int resColor= Utils.setColorIcon(item.getColorClient());
            if (resColor!=0){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    color.setBackgroundDrawable(act.getResources().getDrawable(resColor));
                }else{
                    color.setBackground(act.getResources().getDrawable(resColor));
                }
            }
            // The POI id is shown only when the showPoiId preference is on and the id is non-null
            // and non-empty.
            if (Utils.getBooleanPrefs("showPoiId", false) && (item.getIdClient()!=null && !item.getIdClient().equals("") )) {
                poid.setVisibility(View.VISIBLE);
                poid.setText(item.getIdClient());

            } else {
                poid.setVisibility(View.GONE);
            }

            // Visibility is reset first because holders are recycled. The visit detail JSON may
            // then show the hour and hide the color swatch, or show the comment. For example,
            // {"hour":0,"comment":"-"} leaves both hidden, so the color stays visible.
            hour.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
            color.setVisibility(View.VISIBLE);
            try{
                if( item.getVisitDetail()!=null && !item.getVisitDetail().equals("")){
                    JSONObject jobj= new JSONObject(item.getVisitDetail());
                    if( jobj.has("hour") && !jobj.isNull("hour")){
                        if(jobj.getInt("hour")!=0){
                            hour.setText(item.getFormatedHour(jobj.getInt("hour")));
                            hour.setVisibility(View.VISIBLE);
                            color.setVisibility(View.GONE);
                        }else{
                            hour.setVisibility(View.GONE);
                        }
                    }
                    if( jobj.has("comment") && !jobj.isNull("comment")){
                            if(!jobj.getString("comment").equals("-")){
                            comment.setText(jobj.getString("comment"));
                            comment.setVisibility(View.VISIBLE);
                        }else{
                            comment.setVisibility(View.GONE);
                        }
                    }
                }

            }catch (JSONException e){
                HyperLog.e(TAG,"exception:getVisitDetail:"+e.getMessage());
            }

            itemView.setOnClickListener(v -> listener.onItemClick(item));
    //Mostrar el switch si se visita a hoy solo
            if (isToday){
                // The old listener is removed before the checked state is restored, so binding a
                // recycled holder does not fire it and rewrite the preference.
                isVisited.setOnCheckedChangeListener(null);
                // The initial state comes from item.isVisitedManual(), not from arrVisited.
                if(item.isVisitedManual()){
                    isVisited.setChecked(true);
                }else{
                    isVisited.setChecked(false);
                }
                isVisited.setOnCheckedChangeListener((switchButton, isChecked) -> {
                    try {
                        if(isChecked){
                            // Checking is accepted when the client has a nonzero latitude and
                            // Utils.distance is under 250, or when item.isVisited() is already
                            // true. Otherwise an alert is shown and the switch is turned off. That
                            // re-enters this listener with false, and removing an id that is not
                            // in the list changes nothing.
                            float distance= Utils.distance(currentLocation.getLatitude(),currentLocation.getLongitude(),item.getLatitude(),item.getLongitude());
                            if(( item.getLatitude()!=0.0 && distance<250 ) || item.isVisited() ){
                                arrVisited.add(item.getIdClient());
                                json.put("arrVisited", arrVisited);
                                Utils.setStringPrefs("clientsVisited", json.toString());
                            }else{
                                Utils.showAlert(act,act.getString(R.string.out_of_client));
                                isVisited.setChecked(false);
                            }

                        }else{
                            // remove takes out one matching id, and the updated list is saved.
                            arrVisited.remove(item.getIdClient());
                            json.put("arrVisited", arrVisited);
                            Utils.setStringPrefs("clientsVisited", json.toString());
                        }

                    }catch (Exception e){
                        HyperLog.e(TAG,"exception:CLIENTS_VISITED:"+e.getMessage());
                    }
                });

            }else{
                // Because isToday is fixed per adapter, no client row ever needs the switch made
                // visible again.
                isVisited.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A static nested class, so it holds no reference to the adapter's visited state or location.
     */
    public static class TareaViewHolder extends RecyclerView.ViewHolder {

        private final TextView refTextView;
        private final TextView hourTextView;
        private final TextView stateTextView;
        private final TextView distanceTextView;


        public TareaViewHolder(View itemView) {
            super(itemView);
            refTextView = itemView.findViewById(R.id.taskref);
            hourTextView = itemView.findViewById(R.id.taskhour);
            stateTextView = itemView.findViewById(R.id.taskstatus);
            distanceTextView = itemView.findViewById(R.id.tasksdistance);
        }

        public void showDetails(final Tarea tarea, final OnItemClickListener listener, final Context context) {

            String ref = tarea.getRef();
            int state = tarea.getState();
            Log.i("Status", "showDetails: " + state);
            // State codes 0 to 4 map to status strings. Any other value leaves the text from the
            // previous bind.
            if (state == 0) {
                stateTextView.setText(R.string.assigned);
            } else if (state == 1) {
                stateTextView.setText(R.string.acceptted);
            } else if (state == 2) {
                stateTextView.setText(R.string.initiated);
            } else if (state == 3) {
                stateTextView.setText(R.string.intheplace);
            } else if (state == 4) {
                stateTextView.setText(R.string.partial_closed);

            }
            refTextView.setText(ref);
            // A ts of -1 means no time. Otherwise ts is taken as seconds and multiplied by 1000
            // into milliseconds; when it is -1, the hour text is left from the previous bind.
            if (tarea.getTs() != -1) {
                hourTextView.setText(Utils.getTimeFromTimestamp(tarea.getTs() * 1000));
            }
            if (tarea.getDistance() != -1) {
                // The distance is divided by 1000 and shown with one decimal plus " km".
                // String.format uses the default locale, so the decimal separator may be a comma.
                distanceTextView.setText(String.format("%.1f", tarea.getDistance() / 1000) + " km");
            } else {
                distanceTextView.setText(context.getString(R.string.data_not_avalaible));
            }

            itemView.setOnClickListener(v -> listener.onItemClickTarea(tarea));

        }
    }

    @Override
    public long getItemId(int position) {

        // The position is used as the id, so ids follow the list order rather than the items.
        return position;
    }
    @Override
    public int getItemViewType(int position) {

        // Any ClientTask that is neither Client nor Tarea gets -1.
        if (mData.get(position) instanceof Client){
            return TYPE_CLIENT;
        }else if(mData.get(position) instanceof Tarea){
            return TYPE_TASK;

        }
        return -1;
    }


}
