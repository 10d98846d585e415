/*
 * A dialog that lets the user pick one reason from a list and hands the choice to the host
 * activity. The reasons come from a JSON array string kept in the "arrReasonsNotSatis" preference.
 * onAttach binds the host as the listener before onCreateDialog builds the list. Tapping a row
 * sends that reason to the listener and dismisses the dialog.
 */
package es.meldatra.geogestion.tasks;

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
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ListReasonsNotSatisFragment extends DialogFragment {
    public static final String TAG="ListSingleStatusFragment";
    private RecyclerView recyclerView;
    private ListReasonsAdapter reasonAdapter;
    /**
     * Kept on the fragment instance, so the reasons are parsed only while the list is empty.
     */
    private ArrayList<String> arrReasons=new ArrayList<>();
    private ListReasonsListener listener;

    /**
     * The host activity must implement this, and onAttach enforces it.
     */
    public interface ListReasonsListener{
        void sendReason(String reason);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_single_status_gv, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        recyclerView = rootView.findViewById(R.id.recycler_list_single_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        alert.setView(rootView);
        alert.setTitle(R.string.select_reason_not_satis)
                .setNegativeButton("Cancel", (dialog1, id) -> {

        });

        // Load the stored reasons only once
        if(arrReasons.size()<=0){
            // A missing or empty preference leaves the list empty, so the dialog shows no rows.
            if (!Utils.getStringPrefs("arrReasonsNotSatis","").isEmpty()) {
                try {
                    JSONArray jsonArrayReasons = new JSONArray(Utils.getStringPrefs("arrReasonsNotSatis",""));
                    for (int i = 0; i < jsonArrayReasons.length(); i++) {
                        String reason= jsonArrayReasons.getString(i);
                        arrReasons.add(reason);
                    }
                }catch (Exception e){
                    // If parsing fails, the error is logged and an alert is shown. Entries read
                    // before the failure stay in the list.
                    HyperLog.i(TAG,"Exception:"+"ARRAY_REASONS_NOT_SATIS:"+e.getMessage());
                    Utils.showAlert(getActivity(),getString(R.string.error_data));
                }
            }
        }



        reasonAdapter= new ListReasonsAdapter(arrReasons);
        reasonAdapter.setOnclickListener(v -> {
            // The clicked row's adapter position indexes arrReasons, which is the same list the
            // adapter shows.
            HyperLog.i(TAG,"Seleccion->"+arrReasons.get(recyclerView.getChildAdapterPosition(v)));
            String reason=arrReasons.get(recyclerView.getChildAdapterPosition(v));
            listener.sendReason(reason);
            this.dismiss();
        });
        recyclerView.setAdapter(reasonAdapter);

        return alert.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // If the host does not implement ListReasonsListener, attaching fails with a
            // ClassCastException that includes the context's description.
            listener= (ListReasonsListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()+"Must implements methods");
        }
    }



}
