/*
 * Shows a multi-choice dialog of opportunity statuses with a search box. ListStatusAdapter check
 * callbacks keep currentSelectedItems up to date, and OK hands a copy of it to the host through
 * ListStatusListener. The statuses are built from the arrStatusOportunity preference, or from
 * seven built-in stages when that preference is empty. Every change to the search text is
 * forwarded to the adapter's filter. onAttach must have set the listener before OK is pressed.
 */
package es.meldatra.geogestion.oportunidades;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Status;
import es.meldatra.geogestion.oportunidades.adapter.ListStatusAdapter;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListStatusFragment extends DialogFragment {
    public static final String TAG = "ListStatusFragment";

    private RecyclerView recyclerView;
    private ListStatusAdapter statusAdapter;
    private SearchView searchView;
    private ArrayList<Status> statusArr = new ArrayList<>();
    /**
     * Checked statuses in the order they were checked; unchecking removes the first entry equal to
     * the item.
     */
    private List<Status> currentSelectedItems = new ArrayList<>();
    private ProgressBar progressBar;
    RequestQueue requestQueue;
    JsonObjectRequest jsonObjectRequest;

    private ListStatusListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_status_gv, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        recyclerView = view.findViewById(R.id.recycler_list_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        searchView = view.findViewById(R.id.action_search_status);
        progressBar = view.findViewById(R.id.progressbar);
        // Submit returns false, so the SearchView keeps its default handling; every text change,
        // including clearing the box, refilters the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // statusAdapter is assigned later in this method, before the dialog can be shown,
                // so it is already set by the time the user types.
                statusAdapter.getFilter().filter(newText);
                return false;
            }
        });
        // statusArr survives dialog recreation on the same instance, so the preference is parsed
        // only the first time.
        if (statusArr.size() <= 0) {
            // cargamos los arrays status desde el shared pregrences para tener las valoraciones
            if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {
                try {
                    JSONArray arrayStatusP = new JSONArray(Utils.getStringPrefs("arrStatusOportunity", ""));
                    for (int i = 0; i < arrayStatusP.length(); i++) {
                        JSONObject jsonStatus = arrayStatusP.getJSONObject(i);
                        // Rows lacking a key or text are dropped; progress must be present, or
                        // parsing stops with an error alert and keeps the rows read so far.
                        if (!jsonStatus.isNull("key") && !jsonStatus.isNull("text")) {
                            Status st = new Status();
                            st.setVal(jsonStatus.getString("key"));
                            st.setDesc(jsonStatus.getString("text"));
                            // A progress of 50 becomes valoration 50 and range "50".
                            st.setValoration(jsonStatus.getInt("progress"));
                            st.setRangeValoration(jsonStatus.getString("progress"));
                            statusArr.add(st);
                        }
                    }
                } catch (Exception e) {
                    HyperLog.i(TAG, "Exception:ARRAY_STATUS_OPORTUNITY:" + e.getMessage());
                    Utils.showAlert(getActivity(), getString(R.string.error_data));
                }
            } else {
                //Estados fijos
                statusArr.add(new Status("Rejected", getString(R.string.rejected), 0,"0"));
                // Built-in stages with their percentages, used when no status list has been
                // stored.
                statusArr.add(new Status("Review", getString(R.string.review), 10,"10"));
                statusArr.add(new Status("Pending", getString(R.string.pending_off), 25, "25"));
                statusArr.add(new Status("Dealing", getString(R.string.dealing), 50, "50"));
                statusArr.add(new Status("VerbalAccept", getString(R.string.verbal_accept), 75, "75"));
                statusArr.add(new Status("Accepted", getString(R.string.op_accepted), 90, "90"));
                statusArr.add(new Status("Installed", getString(R.string.installed), 100, "100"));
            }
        }

        // A new adapter is built on each creation, but currentSelectedItems is not reset, so
        // checks from an earlier showing are still held on the fragment side.
        statusAdapter = new ListStatusAdapter(statusArr, new ListStatusAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(Status item) {
                currentSelectedItems.add(item);
                Log.i(TAG, "onItemCheck: " + currentSelectedItems);
            }

            @Override
            public void onItemUncheck(Status item) {
                currentSelectedItems.remove(item);
                Log.i(TAG, "onItemUncheck: " + currentSelectedItems);
            }
        });
        statusAdapter.setOnclickListener(view1 -> {
        });
        recyclerView.setAdapter(statusAdapter);
        // The data is local, so the spinner is hidden straight away.
        progressBar.setVisibility(View.INVISIBLE);

        builder.setView(view);
        builder.setTitle(R.string.status)
                .setPositiveButton("OK", (dialog, which) -> {
                    // Sends a copy, so later check changes do not alter the list the listener
                    // received.
                    ArrayList<Status> selectedItems_A = new ArrayList<>(currentSelectedItems);
                    listener.sendDataStatus(selectedItems_A);
                }).setNegativeButton("Cancel", (dialog, which) -> {

        });

        return builder.create();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ListStatusListener) context;
        }catch (ClassCastException ex){
            throw new ClassCastException(context.toString()+"Must implements methods");
        }
    }

    /**
     * Receives the checked statuses, possibly none, when OK is pressed.
     */
    public interface ListStatusListener{
        void sendDataStatus(List<Status> selection);
    }
}
