/*
 * Lists Marks with a checkbox so the user can pick the ones to visit, and filters them by name.
 * arrMarks keeps the full list, while filteredList holds the rows shown; both start as the same
 * list, and ClientFilter replaces filteredList on each filter run. Ticking a box by hand opens
 * VisitDetailActivity for a result. onActivityResult then writes the returned visit JSON onto the
 * mark at the returned position and marks it selected.
 */
package es.meldatra.geogestion.entity;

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
import es.meldatra.geogestion.itinerarios.VisitDetailActivity;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSelectableAdapter extends BaseAdapter implements Filterable {
	protected static final String TAG = "ClientSelectableAdapter";
	private final Context context;
	private final ArrayList<Mark> arrMarks;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_VISIT_DETAIL = 1;

	private ArrayList<Mark> filteredList;
	/**
	 * Created lazily by getFilter and reused afterwards.
	 */
	private ClientFilter clientFilter;
	private int date;

	public ClientSelectableAdapter(Context context, ArrayList<Mark> markers, int date) {
		super();
		this.context = context;
		arrMarks = markers;
		filteredList = markers;
		this.date=date;
	}

	static class ViewHolder {
		protected TextView name;
		protected TextView desc;
		protected ImageView color;
		protected CheckBox check;
		protected  TextView hour;
		protected TextView comment;
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Mark getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * An adapter receives no activity results itself, so the hosting activity has to forward them
	 * here. The position extra is an index into filteredList, so it points at the right mark only
	 * while the filter used at launch still applies.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case (REQUEST_VISIT_DETAIL) : {
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					String visitString = data.getStringExtra("visits");
					Log.i(TAG, visitString);
					int arrayPosition=bundle.getInt("position");
					filteredList.get(arrayPosition).setVisit(visitString);
					filteredList.get(arrayPosition).setSelected(true);
					notifyDataSetChanged();

				}
				break;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		android.view.LayoutInflater inflater = (android.view.LayoutInflater) context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so views the code does
		// not set keep their layout defaults.
		View rowView=inflater.inflate(R.layout.item_mark_select, parent, false);

		TextView name = (TextView)rowView.findViewById(R.id.mark_name);
		TextView desc = (TextView)rowView.findViewById(R.id.mark_distance);
		ImageView color = (ImageView)rowView.findViewById(R.id.mark_color);
		CheckBox check = (CheckBox)rowView.findViewById(R.id.mark_check);
		TextView hour=(TextView)rowView.findViewById(R.id.mark_hour);
		TextView comment=(TextView)rowView.findViewById(R.id.mark_comment);
		//Hora y comentario de la visita

		try {
			if(filteredList.get(position).getVisit()!=null&&!filteredList.get(position).getVisit().equals("")){
				JSONObject jsonVisit = new JSONObject(filteredList.get(position).getVisit());
				//Hora seleccionada
				if(jsonVisit.has("hour")&&!jsonVisit.isNull("hour")){
					if(jsonVisit.getInt("hour")!=0){
						hour.setText(filteredList.get(position).getFormatedHour(jsonVisit.getInt("hour")));
						hour.setVisibility(View.VISIBLE);
						color.setVisibility(View.GONE);
					}else{
						hour.setVisibility(View.GONE);
					}
				}
				if(jsonVisit.has("comment")&&!jsonVisit.isNull("comment")){
					if(!jsonVisit.getString("comment").equals("-")){
						comment.setText(jsonVisit.getString("comment"));
						comment.setVisibility(View.VISIBLE);
					}else{
						comment.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The tag carries the row's index into filteredList for the listener below.
		check.setTag(position);
		check.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// isPressed limits the detail screen to taps by the user. The setChecked call further
			// down also fires this listener, but then it only stores the same selected value
			// again.
			if(buttonView.isPressed()&&buttonView.isChecked()){
				Intent intent=new Intent(context,VisitDetailActivity.class);
				// The visit JSON is sent only when present; otherwise the detail screen starts
				// without it.
				if(filteredList.get(position).getVisit()!=""&& !TextUtils.isEmpty(filteredList.get(position).getVisit())) {
					intent.putExtra("visits", filteredList.get(position).getVisit());
				}
				intent.putExtra("position",position);
				// These values are computed over arrMarks, the full list, whatever the filter
				// currently shows.
				if(Utils.getVisitAM(arrMarks)!=0) {
					intent.putExtra("visitsAM", Utils.getVisitAM(arrMarks));
				}
				if(Utils.getVisitPM(arrMarks)!=0) {
					intent.putExtra("visitsPM", Utils.getVisitPM(arrMarks));
				}
				intent.putExtra("date",date);
				((Activity) context).startActivityForResult(intent, REQUEST_VISIT_DETAIL);
			}
			int getPosition = (Integer) buttonView.getTag();
			filteredList.get(getPosition).setSelected(buttonView.isChecked());
		});

		name.setText(filteredList.get(position).getNameMark());

		if(filteredList.get(position).getDescMark()!=null){
			desc.setText(filteredList.get(position).getDescMark());
		}
		int cColor = Utils.setColorIcon(filteredList.get(position).getColorMark());
		if (cColor != 0) {
			hour.setTextColor(Utils.getTextColor(filteredList.get(position).getColorMark()));
			if (Build.VERSION.SDK_INT < 16) {
				color.setBackgroundDrawable(context.getResources()
						.getDrawable(cColor));
			} else {
				color.setBackground(context.getResources()
						.getDrawable(cColor));
			}
		}
		check.setChecked(filteredList.get(position).isSelected());
		//Si no es cliente, se deshabilita el click
		check.setEnabled(filteredList.get(position).isClient());
		return rowView;
	}

	@Override
	public Filter getFilter() {
		if (clientFilter == null) {
			clientFilter = new ClientFilter();
		}

		return clientFilter;
	}


	private class ClientFilter extends Filter {

		/**
		 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		 * only publishResults touches filteredList.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.d("constraint", String.valueOf(constraint));
			FilterResults results = new FilterResults();

			// A null or empty query returns arrMarks itself, not a copy.
			if(constraint != null && constraint.length() > 0) {
				ArrayList<Mark> tempList=new ArrayList<Mark>();

				// buscar por nombre
				for(Mark user : arrMarks) {
					// Case-insensitive substring match on the name: the query "ana" matches a mark
					// named "Mariana".
					if(user.getNameMark().toLowerCase().contains(constraint.toString().toLowerCase())) {
						tempList.add(user);
					}

				}

				results.count = tempList.size();
				results.values = tempList;

			}
			else {
				results.count = arrMarks.size();
				results.values = arrMarks;
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replacing the list reference and then notifying makes the ListView redraw with the
			// filtered rows.
			filteredList = (ArrayList<Mark>) results.values;
			notifyDataSetChanged();
		}
	}
}
