/*
 * Renders a list of Event objects as cards in a RecyclerView. There are three kinds of card: a
 * task, a clock-in (fichaje) and a client visit. For each row, bind picks the kind from the event
 * type, shows the matching section and hides the other two. The clock-in card does not rely on the
 * event alone: it also reads shared preferences through Utils for the current activity, the
 * working mode and the stored timer state, which setChrono turns into a running or frozen
 * chronometer. A tap on any card hands its Event to the listener supplied by the caller.
 */
package es.meldatra.geogestion.entity;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class EventTodayAdapter extends
    RecyclerView.Adapter<EventTodayAdapter.EventViewHolder> {

    /**
     * The caller's list is kept by reference, not copied. If the caller changes it, it must also
     * call the adapter's notify methods so the rows stay in step.
     */
    private final ArrayList<Event> arrEvent;
    private final OnItemClickListener listener;
    protected static final String TAG = "EventTodayAdapter";

    public EventTodayAdapter(ArrayList<Event> values, EventTodayAdapter.OnItemClickListener listener) {
        this.arrEvent = values;
        this.listener = listener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.card_event, parent, false);
        return new EventViewHolder(view);
    }

    /**
     * Takes the Context from the item view so that bind can resolve colours and strings without
     * storing one.
     */
    @Override
    public void onBindViewHolder(EventViewHolder viewHolder,
        int pos) {
        Context ctx = viewHolder.itemView.getContext();
        viewHolder.bind(arrEvent.get(pos), listener, ctx);
    }

    @Override
    public int getItemCount() {
        return arrEvent.size();
    }

    /**
     * Returning the position makes each row its own view type. RecyclerView's pool therefore never
     * hands a holder from one position to another, so every position inflates its own card. The
     * price is extra inflation in long lists.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches every view of all three card sections once; bind only switches their visibility and
     * text.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        private View type;
        private LinearLayout layoutTasks;
        private TextView ref;
        private TextView priority;
        private TextView hour_task;

        private LinearLayout layoutFichaje;
        private LinearLayout layoutHolidays;
        private LinearLayout layoutManual;
        private TextView activity;
        private ImageView selectAct;
        private TextView holy;
        private TextView mStart;
        private TextView mStop;
        private Chronometer chrono;
        private LinearLayout layoutAuto;
        private TextView aStart;
        private TextView aStop;
        private LinearLayout layoutSplit;
        private TextView sStart;
        private TextView sStop;
        private TextView pStart;
        private TextView pStop;

        private LinearLayout layoutVisit;
        private TextView client;
        private TextView hour;
        private ImageView imgPresent;


        public EventViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);
            layoutTasks = (LinearLayout) itemView.findViewById(R.id.tasks);
            ref = (TextView) itemView.findViewById(R.id.ref);
            priority = (TextView) itemView.findViewById(R.id.priority);
            hour_task = (TextView) itemView.findViewById(R.id.hour_task);

            layoutFichaje = (LinearLayout) itemView.findViewById(R.id.fichaje);
            layoutHolidays = (LinearLayout) itemView.findViewById(R.id.holidays);
            layoutManual = (LinearLayout) itemView.findViewById(R.id.manual);
            activity = (TextView) itemView.findViewById(R.id.activity);
            selectAct = (ImageView) itemView.findViewById(R.id.select_activity);
            holy = (TextView) itemView.findViewById(R.id.holy);
            mStart = (TextView) itemView.findViewById(R.id.start_manual);
            mStop = (TextView) itemView.findViewById(R.id.stop_manual);
            chrono = (Chronometer) itemView.findViewById(R.id.chronometer);
            layoutAuto = (LinearLayout) itemView.findViewById(R.id.auto);
            aStart = (TextView) itemView.findViewById(R.id.start_auto);
            aStop = (TextView) itemView.findViewById(R.id.stop_auto);
            layoutSplit = (LinearLayout) itemView.findViewById(R.id.split);
            sStart = (TextView) itemView.findViewById(R.id.start_split);
            sStop = (TextView) itemView.findViewById(R.id.stop_split);
            pStart = (TextView) itemView.findViewById(R.id.start_pause);
            pStop = (TextView) itemView.findViewById(R.id.stop_pause);

            layoutVisit = (LinearLayout) itemView.findViewById(R.id.visit);
            client = (TextView) itemView.findViewById(R.id.client);
            hour = (TextView) itemView.findViewById(R.id.hour);
            imgPresent = (ImageView) itemView.findViewById(R.id.present);
        }

        /**
         * Sets the chronometer base so it shows worked time minus pauses. The stored times are
         * subtracted from Date.getTime() milliseconds, so they are treated as millisecond epoch
         * values. Example while running: reportInicio 1000 and now 61000 give 60000 ms. With 10000
         * ms already paused, the base becomes elapsedRealtime - 60000 + 10000, so the display
         * shows 00:50.
         */
        private void setChrono(){
            long t_inicio = Utils.getLongPrefs("reportInicio", 0);
            long t_ahora = new Date().getTime();
            long t_total_pausa = Utils.getLongPrefs("paused_time_sum", 0);
            long t_pausa = Utils.getLongPrefs("pause_time", 0);
            long t_fin = Utils.getLongPrefs("reportFin", 0);

            // The pause flag is checked before play_running, so it wins if both are set. The shown
            // time is frozen at the moment the pause began, pause_time minus start, and the
            // chronometer is stopped so it does not advance.
            if (Utils.getBooleanPrefs("pause", false)) {
                HyperLog.i(TAG,"setChrono: PAUSE");
                long t_real_pausa = t_pausa - t_inicio;
                chrono.setBase(SystemClock.elapsedRealtime() - t_real_pausa + t_total_pausa);
                chrono.stop();

                String tp = Utils.getStringPrefs("pause_time_text", null);
            }
            // BOTON PLAY
            else if (Utils.getBooleanPrefs("play_running", false)) {
                HyperLog.i(TAG,"setChrono: PLAY - RESUME");
                long tp_real = t_ahora - t_inicio;
                chrono.setBase(SystemClock.elapsedRealtime() - tp_real + t_total_pausa);

                chrono.start();
            }
            // BOTON STOP
            else {
                HyperLog.i(TAG,"setChrono: STOP");
                chrono.stop();
                if (t_fin > 0) {
                    chrono.setBase(SystemClock.elapsedRealtime() - (t_fin - t_inicio) + t_total_pausa);
                } else {
                    chrono.setBase(SystemClock.elapsedRealtime());
                }
            }

            chrono.setOnChronometerTickListener(chronometer -> {
                long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
            });

        }

        /**
         * Chooses the section by comparing getType against the Constants values. Each branch sets
         * the colour of the type strip and the visibility of the task, clock-in and visit
         * sections.
         */
        public void bind(final Event item, final EventTodayAdapter.OnItemClickListener listener, Context ctx) {

            if (item.getType() == Constants.TASK){
                type.setBackgroundColor(ctx.getResources().getColor(R.color.task));
                layoutTasks.setVisibility(View.VISIBLE);
                layoutFichaje.setVisibility(View.GONE);
                layoutVisit.setVisibility(View.GONE);

                // A task without a reference still gets a label, just without the number.
                if (item.getRef() != null) {
                    ref.setText("Tarea: "+item.getRef());
                } else {
                    ref.setText("Tarea");
                }

                // Maps the task status to a label. Any status not listed here leaves the priority
                // text unchanged.
                if(item.getStatus() == Constants.ASSIGNED_TASK)
                {
                    priority.setText(ctx.getString(R.string.assigned));
                } else if (item.getStatus() == Constants.ACCEPTED_TASK) {
                    priority.setText(ctx.getString(R.string.acceptted));
                } else if (item.getStatus() == Constants.INITIATED_TASK) {
                    priority.setText(ctx.getString(R.string.initiated));
                } else if (item.getStatus() == Constants.INTHEPLACE_TASK) {
                    priority.setText(ctx.getString(R.string.intheplace));
                } else if (item.getStatus() == Constants.FINISHED_FOT_TODAY_TASK) {
                    priority.setText(ctx.getString(R.string.partial_closed));
                }

                // A value of -1 means there is no time. Otherwise the timestamp is multiplied by
                // 1000 before formatting, so getTs is held in seconds.
                if (item.getTs() != -1) {
                    hour_task.setText(Utils.getTimeFromTimestamp(item.getTs() * 1000));
                }
            }
            else if (item.getType() == Constants.FICHAJE){
                type.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
                layoutTasks.setVisibility(View.GONE);
                layoutFichaje.setVisibility(View.VISIBLE);
                layoutVisit.setVisibility(View.GONE);

                // An empty default is passed to Utils.getActivity when no activity has been saved.
                String act = Utils.getStringPrefs("current_activity", "");
                activity.setText(Utils.getActivity(ctx, act));

                // The order of checks decides the layout. A holiday overrides everything; the
                // flexible mode comes next, so a flexible worker still sees the manual chronometer
                // on a festivo; only then are festivo, single shift and split shift considered.
                // This branch does not set the holy text, so it keeps whatever text the view
                // already has.
                if (Utils.evaluateHoliday(CalendarDay.today())) {
                    selectAct.setVisibility(View.INVISIBLE);
                    layoutHolidays.setVisibility(View.VISIBLE);
                    layoutManual.setVisibility(View.GONE);
                    layoutAuto.setVisibility(View.GONE);
                    layoutSplit.setVisibility(View.GONE);
                }
                else if(Utils.getBooleanPrefs("flexible", false))
                {
                    selectAct.setVisibility(View.INVISIBLE);
                    layoutManual.setVisibility(View.VISIBLE);
                    mStart.setText(item.getStart());
                    mStop.setText(item.getStop());
                    setChrono();

                    layoutHolidays.setVisibility(View.GONE);
                    layoutAuto.setVisibility(View.GONE);
                    layoutSplit.setVisibility(View.GONE);
                }
                else if (Utils.evaluateFestivo(CalendarDay.today())) {
                    selectAct.setVisibility(View.INVISIBLE);
                    holy.setText(R.string.festivos);
                    layoutHolidays.setVisibility(View.VISIBLE);

                    layoutManual.setVisibility(View.GONE);
                    layoutAuto.setVisibility(View.GONE);
                    layoutSplit.setVisibility(View.GONE);
                }
                // SINGLE SHIFT
                else if(!item.isSplit())
                {
                    selectAct.setVisibility(View.VISIBLE);
                    layoutHolidays.setVisibility(View.GONE);
                    layoutManual.setVisibility(View.GONE);
                    layoutAuto.setVisibility(View.VISIBLE);
                    layoutSplit.setVisibility(View.GONE);

                    aStart.setText(item.getStart());
                    aStop.setText(item.getStop());
                }
                // SPLIT SHIFT
                else
                {
                    selectAct.setVisibility(View.VISIBLE);
                    layoutHolidays.setVisibility(View.GONE);
                    layoutManual.setVisibility(View.GONE);
                    layoutAuto.setVisibility(View.GONE);
                    layoutSplit.setVisibility(View.VISIBLE);

                    sStart.setText(item.getStart());
                    sStop.setText(item.getStop());
                    pStart.setText(item.getStartPause());
                    pStop.setText(item.getStopPause());
                }
            }
            else if (item.getType() == Constants.VISIT) {
                type.setBackgroundColor(ctx.getResources().getColor(R.color.visit));
                layoutTasks.setVisibility(View.GONE);
                layoutFichaje.setVisibility(View.GONE);
                layoutVisit.setVisibility(View.VISIBLE);

                client.setText(item.getClient());
                // The hour value is turned into text and split only when it is exactly four
                // characters long. For example, 1430 becomes "14:30", while 930 has three
                // characters and is shown unchanged as "930".
                String hStr = item.getHour()+"";
                if (hStr.length() == 4) {
                    String hh =hStr.substring(0, 2);
                    String minute = hStr.substring(2, 4);
                    hour.setText(hh+":"+minute);
                } else {
                    hour.setText(hStr);
                }

                // Picks the icon for a visit in person or a visit not in person.
                if (item.isPresent()) {
                    imgPresent.setImageResource(R.drawable.ic_presencial);
                } else {
                    imgPresent.setImageResource(R.drawable.ic_no_presencial);
                }
            }

            // Set again on every bind, replacing the previous listener, so a tap always reports
            // the item bound last.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(Event item);
    }
}
