/*
 * Fills a ListView with one row per Mark. Each row shows the name, the description, a colour icon,
 * an optional POI id and, when the mark carries visit JSON, the chosen hour and comment. getView
 * reuses rows through a ViewHolder stored as the row's tag and resets view visibility on every
 * call, so recycled rows keep no other mark's state. A tap opens VisitInfoActivity with the mark,
 * the date and the visitsAM and visitsPM values from Utils, or shows a toast when the mark has no
 * visit data.
 */
package es.meldatra.geogestion.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.itinerarios.VisitInfoActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Mark> arrClients;
	/**
	 * Only passed on to VisitInfoActivity as the "date" extra.
	 */
	private final int date;
	private MaterialCalendarView calendar;

	public ClientAdapter(Context context, ArrayList<Mark> markers, int date, MaterialCalendarView calendar) {
		super();
		this.context = context;
		this.arrClients = markers;
		// Writes the context into the static Constants.appContext, where it stays until other code
		// replaces it.
		Constants.appContext = context;
		this.date=date;
		this.calendar=calendar;
	}

	static class ViewHolder {
		protected TextView name;
		protected TextView desc;
		protected TextView poid;
		protected ImageView color;
		protected LinearLayout client;
		protected  TextView hour;
		protected TextView comment;
		protected SwitchCompat isVisited;
	}

	@Override
	public int getCount() {
		return arrClients.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		
		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			rowView = inflator.inflate(R.layout.item_mark, parent, false);
			holder.name = (TextView) rowView.findViewById(R.id.mark_name);
			holder.desc = (TextView) rowView.findViewById(R.id.mark_distance);
			holder.poid = (TextView) rowView.findViewById(R.id.mark_poid);
			holder.color = (ImageView) rowView.findViewById(R.id.mark_color);
			holder.client = (LinearLayout) rowView.findViewById(R.id.mark_client);
			holder.hour=(TextView)rowView.findViewById(R.id.mark_hour);
			holder.comment=(TextView)rowView.findViewById(R.id.mark_comment);
			holder.isVisited=(SwitchCompat)rowView.findViewById(R.id.isVisited);
			rowView.setTag(holder);

			// Each child view is also tagged on the row under its own id, alongside the holder set
			// as the row's main tag.
			rowView.setTag(R.id.mark_name, holder.name);
			rowView.setTag(R.id.mark_distance, holder.desc);
			rowView.setTag(R.id.mark_poid, holder.poid);
			rowView.setTag(R.id.mark_color, holder.color);
			rowView.setTag(R.id.mark_client, holder.client);
			rowView.setTag(R.id.mark_hour ,holder.hour);
			rowView.setTag(R.id.mark_comment,holder.comment);
			rowView.setTag(R.id.isVisited,holder.isVisited);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.isVisited.setVisibility(View.GONE);

		holder.name.setText(arrClients.get(position).getNameMark());

		// A null description clears the text, so a recycled row shows no other client's.
		if(arrClients.get(position).getDescMark()!=null){
			holder.desc.setText(arrClients.get(position).getDescMark());
		} else {
			holder.desc.setText("");
		}

		// A result of 0 means no drawable; in that case the hour colour and the icon background
		// are left as they were.
		int cColor = Utils.setColorIcon(arrClients.get(position).getColorMark());
		if (cColor != 0) {
			holder.hour.setTextColor(Utils.getTextColor(arrClients.get(position).getColorMark()));
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				holder.color.setBackgroundDrawable(context.getResources()
						.getDrawable(cColor));
			} else {
				holder.color.setBackground(context.getResources()
						.getDrawable(cColor));
			}
		}
		// The POI id shows only when the showPoiId preference is on (default off) and the mark has
		// a non-empty id.
		if(!Utils.getBooleanPrefs("showPoiId", false)
				|| (arrClients.get(position).getIdMark() == null || arrClients.get(position).getIdMark().equals(""))) {
			holder.poid.setVisibility(View.GONE);
		} else {
			holder.poid.setVisibility(View.VISIBLE);
			holder.poid.setText(arrClients.get(position).getIdMark());
		}
		// Hour and comment start hidden and the icon visible on every bind; the visit JSON below
		// may then reverse this.
		holder.hour.setVisibility(View.GONE);
		holder.comment.setVisibility(View.GONE);
		holder.color.setVisibility(View.VISIBLE);
		try {
			// The visit is stored as JSON text. Malformed JSON is logged, and the hour and comment
			// views stay hidden.
			if(arrClients.get(position).getVisit()!=null&&!arrClients.get(position).getVisit().equals("")){
				JSONObject jsonVisit = new JSONObject(arrClients.get(position).getVisit());
				//Hora seleccionada
				if(jsonVisit.has("hour")&&!jsonVisit.isNull("hour")){
					// An hour of 0 counts as none; a set hour replaces the colour icon in the row.
					if(jsonVisit.getInt("hour")!=0){
						holder.hour.setText(arrClients.get(position).getFormatedHour(jsonVisit.getInt("hour")));
						holder.hour.setVisibility(View.VISIBLE);
						holder.color.setVisibility(View.GONE);
					}else{
						holder.hour.setVisibility(View.GONE);
					}
				}
				if(jsonVisit.has("comment")&&!jsonVisit.isNull("comment")){
					// A comment of "-" is treated as no comment.
					if(!jsonVisit.getString("comment").equals("-")){
						holder.comment.setText(jsonVisit.getString("comment"));
						holder.comment.setVisibility(View.VISIBLE);
					}else{
						holder.comment.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		holder.client.setOnClickListener(v -> {
			// The listener looks up the mark by the position captured when the row was bound.
			if(arrClients.get(position).getVisit()!=null&&!arrClients.get(position).getVisit().equals("")){
				Intent intent=new Intent(context,VisitInfoActivity.class);
				intent.putExtra("client",arrClients.get(position));
				intent.putExtra("date",date);
				// cal is set to yesterday, so notToday is false only when the selected date is
				// today or later, and it is true when nothing is selected. Example: if today is
				// the 10th, a selected 10th is after the 9th and gives false, while a selected 9th
				// gives true.
				Calendar cal=Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -1);
				if(calendar.getSelectedDate()!=null&&calendar.getSelectedDate().isAfter(CalendarDay.from(cal))){
					intent.putExtra("notToday",false);
				}else{
					intent.putExtra("notToday",true);
				}
				// Each extra is sent only when the Utils result is non-zero, so the activity must
				// cope with it being absent.
				if(Utils.getVisitAM(arrClients)!=0) {
					intent.putExtra("visitsAM", Utils.getVisitAM(arrClients));
				}
				if(Utils.getVisitPM(arrClients)!=0) {
					intent.putExtra("visitsPM", Utils.getVisitPM(arrClients));
				}
				((Activity)context).startActivity(intent);
			}else{
				Toast.makeText(context,"No hay detalle disponible",Toast.LENGTH_SHORT).show();
			}
		});

		return rowView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Mark getItem(int position) {
		return this.arrClients.get(position);
	}

}
