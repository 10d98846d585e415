/*
 * Shows a single-choice dialog of opportunity statuses: tapping a row sends that one status to the
 * host activity and closes the dialog. The statuses come from the arrStatusOportunity preference,
 * a JSON array of key/text/progress objects. When that preference is empty, a built-in list of
 * seven stages is used instead. onAttach must have stored the host as ListStatusListener before a
 * row can be tapped.
 */
package es.meldatra.geogestion.oportunidades;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Status;
import es.meldatra.geogestion.oportunidades.adapter.ListSingleStatusAdapter;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListSingleStatusFragment extends DialogFragment {
    public static final String TAG = "ListSingleStatusFragment";

    private RecyclerView recyclerView;
    private ListSingleStatusAdapter statusAdapter;
    private ArrayList<Status> statusArr = new ArrayList<>();

    private ListSingleStatusFragment.ListStatusListener listener;
    private ArrayList<Status> currentSelectedItems = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_single_status_gv,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        recyclerView = view.findViewById(R.id.recycler_list_single_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        builder.setView(view);
        builder.setTitle(R.string.select_status)
                .setNegativeButton("Cancel", (dialog, which) -> {

                });

        // Filled only once per fragment instance, so recreating the dialog reuses the statuses
        // already built.
        if(statusArr.size()<=0) {
            // cargamos los arrays status desde el shared pregrences para tener las valoraciones
            if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {
                try {
                    JSONArray arrayStatusP = new JSONArray(Utils.getStringPrefs("arrStatusOportunity", ""));
                    for (int i = 0; i < arrayStatusP.length(); i++) {
                        JSONObject jsonStatus = arrayStatusP.getJSONObject(i);
                        // Entries whose key or text is missing or null are skipped; progress is
                        // still required, and a missing progress throws, which stops the loop and
                        // keeps the entries read before it.
                        if (!jsonStatus.isNull("key") && !jsonStatus.isNull("text") ) {
                            Status st = new Status();
                            st.setVal(jsonStatus.getString("key"));
                            st.setDesc(jsonStatus.getString("text"));
                            // The same progress is stored twice, as an int and as a string;
                            // progress 75 gives valoration 75 and range "75".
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
                // The built-in stages pair a key, a localized label and a percentage, running from
                // 0 for Rejected up to 100 for Installed.
                statusArr.add(new Status("Review", getString(R.string.review), 10,"10"));
                statusArr.add(new Status("Pending", getString(R.string.pending_off), 25, "25"));
                statusArr.add(new Status("Dealing", getString(R.string.dealing), 50, "50"));
                statusArr.add(new Status("VerbalAccept", getString(R.string.verbal_accept), 75, "75"));
                statusArr.add(new Status("Accepted", getString(R.string.op_accepted), 90, "90"));
                statusArr.add(new Status("Installed", getString(R.string.installed), 100, "100"));
            }
        }

        statusAdapter = new ListSingleStatusAdapter(statusArr);

        statusAdapter.setOnclickListener(view1 -> {
            // getChildAdapterPosition maps the tapped row view back to its index, and that index
            // is used directly on statusArr.
            HyperLog.i(TAG, "Seleccion->" + statusArr.get(recyclerView.getChildAdapterPosition(view1)).getDesc());

            // Clearing first ensures the list passed on holds exactly one status.
            currentSelectedItems.clear();
            currentSelectedItems.add(statusArr.get(recyclerView.getChildAdapterPosition(view1)));
            ArrayList<Status> selectedItems_A = new ArrayList<>(currentSelectedItems);
            listener.sendData_status(selectedItems_A);
            // One tap both chooses and confirms, since this dialog has no OK button.
            dismiss();
        });
        recyclerView.setAdapter(statusAdapter);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ListSingleStatusFragment.ListStatusListener) context;
        }catch (ClassCastException ex){
            throw new ClassCastException(context.toString()+"Must implements methods");
        }
    }

    /**
     * Receives a one-element list holding the tapped status.
     */
    public interface ListStatusListener{
        void sendData_status(List<Status> seleccion);
    }

}
