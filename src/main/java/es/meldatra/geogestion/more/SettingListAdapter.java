/*
 * Lists selectable extra fields, each with a switch, and keeps the user's choice inside the
 * crmConfLocal JSON preference. Every bind first resets the switch, then checks it when the item's
 * id matches the stored "extra" object's id or when the stored JSON has a key equal to the item's
 * name. Switching an item on rewrites the preference: an id-bearing item may clear the earlier
 * selection named by oldValue and uncheck the switch in lastChecked, then the new choice is
 * stored. Switching off removes the item's key. The three static fields are shared by every
 * instance of the adapter.
 */
package es.meldatra.geogestion.more;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.SettingViewHolder>  {

    public static final String TAG = "SettingListAdapter";

    /**
     * Static variables used to keep track of the last checked switch
     * so that only one stays checked
     */
    private static Switch lastChecked;
    private static int lastCheckedPos;
    /**
     * JSON key of the remembered selection: "extra" after an id-bearing item is chosen, null after
     * an id-less one.
     */
    private static String oldValue;
    Context mContext;
    /**
     * Snapshot of crmConfLocal parsed once in the constructor. Binds read this snapshot, while the
     * switch listener re-reads the live preference, so toggles show up in binds only after a new
     * adapter is built.
     */
    private JSONObject jsonObjectCrmConf;
    private LayoutInflater mInflater;
    /**
     * List owned by the caller; positions 0 and 1 are shown by value and every later position by
     * name.
     */
    private final ArrayList<ExtraField> mSettingListExtra;

    public SettingListAdapter(Context context, ArrayList<ExtraField> wordList) {
        mInflater = LayoutInflater.from(context);
        mSettingListExtra = wordList;
        mContext = context;
        // When the preference is absent or fails to parse, jsonObjectCrmConf stays null and only a
        // log line records it.
        try {
            if (Utils.getStringPrefs("crmConfLocal", null) != null) {
                jsonObjectCrmConf = new JSONObject(Utils.getStringPrefs("crmConfLocal", null));
                HyperLog.e(TAG, "jsonObjectCrmConf" + jsonObjectCrmConf.toString());
            } else {
                HyperLog.e(TAG, "jsonObjectCrmConf NULL");
            }
        } catch (JSONException e) {
            HyperLog.e(TAG, "jsonObjectCrmConf exception:" + e.getMessage());

        }

    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = mInflater.inflate(R.layout.item_setting_detail, parent, false);

        return new SettingViewHolder(mItemView, this);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        ExtraField mCurrent = mSettingListExtra.get(position);
        // Add the data to the view holder.
        if (position > -1 && position < 2) {
            holder.settingItemView.setText(mCurrent.getValue());
        } else {
            holder.settingItemView.setText(mCurrent.getName());
        }

        Log.e(TAG, "*** " + mCurrent.getId());
        Log.e(TAG, "*** Last Checked: " + oldValue);
        // Recycled holders still carry the previous item's listener. Detaching it before
        // setChecked stops the reset from firing that listener and rewriting the preference for
        // the wrong item.
        holder.settingSwitchItemView.setOnCheckedChangeListener(null);
        holder.settingSwitchItemView.setChecked(false);
        // Obtener de la base de datos los valores guardados para checkar el switch los valores guardados
        try{

            // The id match against the stored extra.id ignores case and is skipped when either id
            // is empty. A match records this switch as lastChecked and sets oldValue to "extra".
            String idCurrent = mCurrent.getId();
            if(Utils.getStringPrefs("crmConfLocal", null) != null){
                if (jsonObjectCrmConf.has("extra")){
                    String idCrmConf = jsonObjectCrmConf.getJSONObject("extra").get("id").toString();
                    Log.e(TAG, "->idCurrent - " + idCurrent);
                    Log.e(TAG, "->idCrmConf - " + idCrmConf);
                    if(!TextUtils.isEmpty(idCurrent) && !TextUtils.isEmpty(idCrmConf)){
                        if(idCurrent.equalsIgnoreCase(idCrmConf)) {
                            Log.e(TAG, "Match found");
                            holder.settingSwitchItemView.setChecked(true);
                            lastChecked = holder.settingSwitchItemView;
                            lastCheckedPos = holder.getAbsoluteAdapterPosition();
                            oldValue = "extra";
                        }
                    }
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        // Items stored by name, which are those without an id, are checked when their name is a
        // key of the snapshot; this path leaves oldValue unchanged.
        if (jsonObjectCrmConf.has(mCurrent.getName())) {
            if (!TextUtils.isEmpty(mCurrent.getName())) {
                holder.settingSwitchItemView.setChecked(true);
                lastChecked = holder.settingSwitchItemView;
                lastCheckedPos = holder.getAbsoluteAdapterPosition();
                Log.e(TAG, " -> OldValue - " + oldValue);
                Log.e(TAG, " -> Paso por acá");
            }
        }


        // The listener is attached only after the checked state is set, so the setChecked calls
        // above never write to the preference.
        holder.settingSwitchItemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JSONObject jsonObject;
                if (isChecked) {
                    if (Utils.getStringPrefs("crmConfLocal", null) != null) {
                        try {
                            // The live preference is re-parsed on every toggle rather than reusing
                            // the constructor snapshot, so successive toggles build on each other.
                            jsonObject = new JSONObject(Utils.getStringPrefs("crmConfLocal", null));
                            Switch currentCheck = (Switch) buttonView;

                            int curentPos = holder.getAbsoluteAdapterPosition();

                            // El query seria el old Value
                            if (lastChecked != null && jsonObject.has(oldValue)){
                                if(mCurrent.getId() != null){
                                    jsonObject.remove(oldValue);
                                    oldValue = "extra";
                                    Log.e(TAG, "Asignando extra al valor de old");
                                    jsonObject.remove(oldValue);
                                    lastChecked.setChecked(false);
                                } else {
                                    Log.e(TAG, "Prende el switch");
                                }
                            }

                            // Nothing is written when the name is already a key. An id-bearing
                            // item is stored as "extra" with its id and name, replacing any
                            // existing extra object; for example id "7" and name "Zona" become
                            // {"extra":{"id":"7","name":"Zona"}}. An id-less item is stored as its
                            // name mapped to its value.
                            if (!jsonObject.has(mCurrent.getName())) {
                                if (mCurrent.getId() != null) {
                                    JSONObject jsonObjectExtra = new JSONObject();
                                    jsonObjectExtra.put("id", mCurrent.getId());
                                    jsonObjectExtra.put("name", mCurrent.getName());
                                    jsonObject.put("extra", jsonObjectExtra);
                                } else {
                                    jsonObject.put(mCurrent.getName(), mCurrent.getValue());
                                }
                            }
                            Utils.setStringPrefs("crmConfLocal", jsonObject.toString());

                            // Save current Switch object
                            lastChecked = currentCheck;
                            lastCheckedPos = curentPos;
                            if(mCurrent.getId() != null){
                                oldValue = "extra";
                            } else {
                                oldValue = null;
                            }
                            Log.e(TAG, " -> oldvalue-" + oldValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, " + DB " + Utils.getStringPrefs("crmConfLocal", null));
                } else {

                    // Switching off removes the item's name key when present; otherwise it removes
                    // the whole "extra" object. For example, unchecking an id item named "Zona"
                    // with no "Zona" key deletes "extra".
                    if (Utils.getStringPrefs("crmConfLocal", null) != null) {
                        try {
                            jsonObject = new JSONObject(Utils.getStringPrefs("crmConfLocal", null));
                            if (jsonObject.has(mCurrent.getName())) {
                                jsonObject.remove(mCurrent.getName());
                            } else {
                                jsonObject.remove("extra");
                            }
                            Utils.setStringPrefs("crmConfLocal", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, " + DB Update-" + Utils.getStringPrefs("crmConfLocal", null));

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSettingListExtra.size();
    }

    /**
     * Row views are looked up once per inflated item, so rebinding while scrolling does no view
     * lookups.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {
        public final TextView settingItemView;
        public final Switch settingSwitchItemView;
        final SettingListAdapter mAdapter;

        public SettingViewHolder(View itemView, SettingListAdapter adapter) {
            super(itemView);
            settingItemView = itemView.findViewById(R.id.setting_name);
            settingSwitchItemView = itemView.findViewById(R.id.setting_switch);
            this.mAdapter = adapter;
        }
    }


}
