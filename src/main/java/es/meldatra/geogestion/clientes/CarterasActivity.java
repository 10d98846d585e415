/*
 * Lists Cartera records fetched from a web service and lets the user open, add, edit or delete
 * one. The activity only sets up the action bar and hosts ListCarterasFragment, which does the
 * work. When online, the fragment posts a getClientLayers request, fills a CarterasAdpater from
 * the "resp" array and caches the whole reply in shared preferences under "carteras_json". When
 * offline, it rebuilds the list from that cache. A long press stores one row in carteraSelected
 * and opens a contextual action mode whose delete and edit actions act on that stored item, while
 * the static Constants.sp supplies the license and device id sent with each request.
 */
package es.meldatra.geogestion.clientes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Cartera;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarterasActivity extends AppCompatActivity {

    protected static final String TAG = "ListMarksActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The span covers the whole title, from 0 to its length, so TypefaceSpan applies the font
        // asset to every character; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text
        // were inserted at its edges.
        SpannableString s = new SpannableString(getString(R.string.carteras));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent drawable as the icon leaves the action bar without a visible logo; the up
        // arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // These statics are shared with the fragment and the request code, which read the license
        // and device id from Constants.sp.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ListCarterasFragment newFragment = new ListCarterasFragment();

        // Replacing android.R.id.content makes the fragment the whole screen, so the activity sets
        // no layout of its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, newFragment)
                .commit();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_carteras, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Starts NewCarteraActivity on top of this screen without finishing it.
        if (id == R.id.new_cartera) {
            Intent intent = new Intent(CarterasActivity.this, NewCarteraActivity.class);
            startActivity(intent);
            return true;
        }
        // The up arrow is routed to onBackPressed, so up and back lead to the same place.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * super is not called, so back does not just pop this activity; it starts NavigationActivity
     * instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CarterasActivity.this, NavigationActivity.class);
        startActivity(intent);
    }






    /**
     * Loads, shows and acts on the Cartera list. carterasAdapter is assigned only when a server
     * reply or the cache yields at least one entry.
     */
    public static class ListCarterasFragment extends ListFragment {
        private CarterasAdpater carterasAdapter;
        private ListView list;
        protected static final String TAG = "ListCarterasFragment";
        /**
         * Non-null while the contextual bar is showing; the long-click listener uses it to avoid
         * starting a second mode, and onDestroyActionMode resets it.
         */
        protected Object mActionMode;


        /**
         * The row most recently long-pressed; the edit and delete actions read it, and the
         * long-click listener sets it before the action mode opens.
         */
        private Cartera carteraSelected = new Cartera();

        /**
         * Contextual bar shown after a long press. Both actions use carteraSelected and then
         * finish the mode, which runs onDestroyActionMode and clears the row highlight.
         */
        public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed after it was
                // created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Only opens a confirmation here; the server call and the list update
                        // happen later in deleteClientLayer.
                        deleteCartera(carteraSelected);
                        mode.finish();
                        return true;
                    case R.id.action_edit:
                        // EditCarteraActivity reads these three extras by the same keys to prefill
                        // its fields and to know which id to rename.
                        Intent intent = new Intent(getActivity(), EditCarteraActivity.class);
                        intent.putExtra("nameCartera", carteraSelected.getNameCartera());
                        intent.putExtra("descCartera", carteraSelected.getDescCartera());
                        intent.putExtra("idCartera", carteraSelected.getIdCartera());
                        startActivity(intent);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }


            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the highlight and nulls mActionMode so the next long press starts a fresh
                // mode.
                carterasAdapter.removeSelection();
                mActionMode = null;
            }
        };


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Constants.sp is read right below, so the fragment assigns it itself instead of
            // depending on the activity having done so first.
            Constants.appContext = getActivity().getApplicationContext();
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


            // Online, the list is filled later in the response handler of getClientLayers;
            // offline, the last reply that getClientLayers saved is parsed here straight away.
            if (Utils.isNetworkAvailable(getActivity())) {
                String serial = Constants.sp.getString("license", null);
                String imei = Constants.sp.getString(Constants.DEVICE_ID, null);
                getClientLayers(serial, imei);
            } else {
                // The cached string is a full server reply, so it is read with the same shape: a
                // code, then a resp array of entries with id, name and an optional description.
                if (Constants.sp.getString("carteras_json", null) != null) {
                    ArrayList<Cartera> cartera_values = new ArrayList<>();
                    String jString = Constants.sp.getString("carteras_json", null);;
                    JSONObject json = null;
                    try {
                        // A corrupt cache ends onCreate here, with no adapter and no message for
                        // the user.
                        json = new JSONObject(jString);
                    } catch (Throwable t) {
                        HyperLog.e(TAG, "Could not parse malformed JSON");
                        return;
                    }
                    try {
                        String code = json.getString("code");
                        if (code.equals("0")) {
                            JSONArray responseJson = (JSONArray) json.get("resp");
                            // With an empty resp array no adapter is set at all.
                            if (responseJson.length() > 0) {
                                ArrayList<Cartera> carterasList = new ArrayList<>();
                                for (int i = 0; i < responseJson.length(); i++) {
                                    JSONObject cartJson = (JSONObject) responseJson.get(i);
                                    // A missing description becomes an empty string, but id and
                                    // name are required: get throws JSONException for a missing
                                    // one, the catch below runs and no adapter is set.
                                    String description = "";
                                    if (cartJson.has("description")) {
                                        description = cartJson.get("description").toString();
                                    }
                                    Cartera cartera = new Cartera(cartJson.get("id").toString(), cartJson.get("name").toString(), description);
                                    carterasList.add(cartera);
                                }
                                carterasAdapter = new CarterasAdpater(getActivity(), carterasList);
                                this.setListAdapter(carterasAdapter);
                            }
                        } else {
                            // A code other than "0" clears the list and shows the server's "text",
                            // which Utils.getStringIdentifier turns into a string resource id for
                            // getString.
                            this.setListAdapter(null);
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                                    getActivity().getApplicationContext(),
                                    json.getString("text"))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No network and no cache: only a notice is shown, and its OK button does
                    // nothing beyond closing the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                    });
                    builder.setMessage(getString(R.string.no_internet));
                    builder.create().show();
                }
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_list_carteras, container, false);
            // A custom layout for a ListFragment has to contain a ListView with id
            // android.R.id.list, which getListView() then returns.
            list = (ListView) v.findViewById(android.R.id.list);
            return v;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Constants.appContext = getActivity().getApplicationContext();

            ListView listView = getListView();
            // Multiple choice mode is set, but the row highlight is drawn by the adapter from its
            // own SparseBooleanArray.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Highlights the row, remembers its Cartera and starts the action mode only if none is
            // showing; returning true consumes the long press so onListItemClick does not also
            // fire.
            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                carterasAdapter.toggleSelection(position);
                carteraSelected = carterasAdapter.getItem(position);
                if (mActionMode == null) {
                    mActionMode = getActivity().startActionMode(mActionModeCallback);
                }
                view.setSelected(true);
                return true;
            });
        }



        /**
         * Asks for confirmation before deleting; with no network nothing is sent and only a notice
         * appears.
         */
        private void deleteCartera(final Cartera cartera) {
            if (Utils.isNetworkAvailable(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    String serial = Constants.sp.getString("license", null);
                    String imei = Constants.sp.getString(Constants.DEVICE_ID, null);
                    deleteClientLayer(serial, imei, cartera);
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

                });
                builder.setMessage(getString(R.string.delete_cartera));
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                builder.setMessage(getString(R.string.no_internet));
                builder.create().show();
            }
        }



        /**
         * Posts op deleteClientLayer with the cartera id as clientLayer. On code "0" the same
         * object is removed from the adapter's list and the view is refreshed; nothing is reloaded
         * from the server and the carteras_json cache is not touched.
         */
        public void deleteClientLayer(final String serial,
                                    final String imei, final Cartera cartera) {

            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("op", "deleteClientLayer");
            arguments.put("serial", serial);
            arguments.put("imei", imei);
            arguments.put("clientLayer", cartera.getIdCartera());
            HyperLog.i(TAG, "parametros:" + arguments);

            // Shown before the request is queued and hidden in both the response and the error
            // callback.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();

            // The base URL comes from the URL_WS preference, with a built-in default; each op in
            // this class uses the same endpoint path, and the "op" key in the body selects the
            // action.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs
                    ("URL_WS", "https://ws.example:8007")+ "/mobileController.m2m", new JSONObject(arguments),
                    response -> {
                        progressDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            String code = response.getString("code");
                            if (code.equals("0")) {
                                // The cartera passed in is carteraSelected, which came from
                                // getItem, so it is an object held in arrCarteras and remove finds
                                // it.
                                carterasAdapter.arrCarteras.remove(cartera);
                                carterasAdapter.notifyDataSetChanged();

                            } else {
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                                        getActivity().getApplicationContext(),
                                        response.getString("text"))));
                            }
                        } catch (Exception e) {
                            // The fragment may have been detached or its activity be closing while
                            // the request was in flight; the check keeps the alert from being
                            // shown then.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                                        getActivity().getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }, error -> {
                progressDialog.hide();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:deleteClientLayer:" + error.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                            getActivity().getApplicationContext(), "Volley_Error")));
                }
            });
            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }



        /**
         * Posts op getClientLayers. On code "0" the raw reply is saved to carteras_json before it
         * is parsed, so the offline path in onCreate reads exactly this reply next time; a parse
         * failure, a code other than "0" or a network error clears the adapter.
         */
        public void getClientLayers(final String serial,
                                    final String imei) {

            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("op", "getClientLayers");
            arguments.put("serial", serial);
            arguments.put("imei", imei);
            HyperLog.i(TAG, "parametros:" + arguments);

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs
                    ("URL_WS", "https://ws.example:8007")+ "/mobileController.m2m", new JSONObject(arguments),
                    response -> {
                        progressDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            String code = response.getString("code");
                            if (code.equals("0")) {

                                // Saved before parsing, so a reply with code "0" is cached even if
                                // one of its entries later fails to parse.
                                Constants.sp.edit().putString("carteras_json", response.toString()).apply();

                                JSONArray responseJson = (JSONArray)response.get("resp");
                                // An empty array leaves any previous adapter in place.
                                if (responseJson != null && responseJson.length() > 0) {
                                    ArrayList<Cartera> carterasList = new ArrayList<>();
                                    for (int i = 0; i < responseJson.length(); i++) {
                                        JSONObject cartJson = (JSONObject) responseJson.get(i);
                                        String description = "";
                                        if (cartJson.has("description")) {
                                            description = cartJson.get("description").toString();
                                        }
                                        Cartera cartera = new Cartera(cartJson.get("id").toString(), cartJson.get("name").toString(), description);
                                        carterasList.add(cartera);
                                    }
                                    // A new adapter replaces the old one, so any row selection
                                    // held by the old adapter is dropped.
                                    carterasAdapter = new CarterasAdpater(getActivity(), carterasList);
                                    this.setListAdapter(carterasAdapter);
                                }
                            } else {
                                this.setListAdapter(null);
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                                        getActivity().getApplicationContext(),
                                        response.getString("text"))));
                            }
                        } catch (Exception e) {
                            this.setListAdapter(null);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                                        getActivity().getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }, error -> {
                progressDialog.hide();
                this.setListAdapter(null);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(
                            getActivity().getApplicationContext(), "Volley_Error")));
                }
            });
            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Tapping a row opens ClientPoisActivity for that cartera, passing its id as idLayer.
            Cartera item = (Cartera) getListAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), ClientPoisActivity.class);
            intent.putExtra("idLayer", item.getIdCartera());
            startActivity(intent);
        }


        /**
         * Adapter over the Cartera list that also records highlighted rows by position in a
         * SparseBooleanArray. It keeps the list it was given, so deleteClientLayer can remove from
         * arrCarteras and then call notifyDataSetChanged to update the view.
         */
        private static class CarterasAdpater extends BaseAdapter {
            private final Context context;
            private final ArrayList<Cartera> arrCarteras;
            private SparseBooleanArray mSelectedItemsIds;


            private CarterasAdpater(Context context, ArrayList<Cartera> values) {
                this.context = context;
                this.arrCarteras = values;
                mSelectedItemsIds = new SparseBooleanArray();
            }


            @Override
            public int getCount() {
                return arrCarteras.size();
            }

            @Override
            public Cartera getItem(int position) {
                return arrCarteras.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call; the convertView passed in is not reused.
                convertView = inflater.inflate(R.layout.item_cartera, parent, false);
                TextView variableUrlsTV = (TextView) convertView.findViewById(R.id.cartera_name);
                variableUrlsTV.setText(arrCarteras.get(position).getNameCartera());
                TextView variableNameTV = (TextView) convertView.findViewById(R.id.desc_name);
                variableNameTV.setText(arrCarteras.get(position).getDescCartera());
                // The colours are ARGB: the top byte 0x99 gives the highlight partial
                // transparency, and 0x00000000 leaves unselected rows fully transparent.
                convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
                        : 0x00000000);
                return convertView;
            }

            public void toggleSelection(int position) {
                // Only one item stays selected: the previous selection is cleared first
                mSelectedItemsIds = new SparseBooleanArray();
                // The array was just replaced, so get(position) is false and selectView always
                // receives true; a long press therefore always selects the row.
                selectView(position, !mSelectedItemsIds.get(position));
            }

            public void removeSelection() {
                HyperLog.i(TAG, "removeSelection");
                mSelectedItemsIds = new SparseBooleanArray();
                notifyDataSetChanged();
            }

            public void selectView(int position, boolean value) {
                // Only true entries are stored, so getSelectedCount returns the number of
                // highlighted rows.
                if (value)
                    mSelectedItemsIds.put(position, value);
                else
                    mSelectedItemsIds.delete(position);
                notifyDataSetChanged();
            }

            public int getSelectedCount() {
                return mSelectedItemsIds.size();
            }

            public SparseBooleanArray getSelectedIds() {
                return mSelectedItemsIds;
            }
        }

    }

}
