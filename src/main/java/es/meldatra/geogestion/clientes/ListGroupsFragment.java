/*
 * Shows a dialog that lists the device's groups with checkboxes and hands the ticked ones to the
 * host activity. The first time, the groups are fetched from the web service and appended to
 * arrGroup. If the same fragment builds its dialog again, the list already holds items and is
 * shown without a request. Ticks and unticks from ListGroupsAdapter update currentSelectedItems,
 * and the OK button sends a copy of it through the ListGroupListener that onAttach took from the
 * host.
 */
package es.meldatra.geogestion.clientes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GroupDevice;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragmento que muestra la lista de grupos asociados al equipo para poderlos seleccionar.
 */
public class ListGroupsFragment extends DialogFragment {

    /**
     * Identificador de la clase.
     */
    public static final String TAG = "ListGroupsFragment";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Kept for the fragment's life and passed to the adapter by reference, so each GroupDevice
     * keeps its selected flag between dialogs.
     */
    private ArrayList<GroupDevice> arrGroup = new ArrayList<>();

    private ListGroupsAdapter groupsAdapter;
    private ListGroupListener listener;

    /**
     * Holds items in the order they were ticked; unticking removes the first matching entry.
     */
    private List<GroupDevice> currentSelectedItems = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view  = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_groups,null);
        recyclerView = view.findViewById(R.id.recycler_list_products);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progressbar);

        // An empty list means nothing has been loaded yet; a reply with no groups also leaves it
        // empty, so the request is repeated the next time the dialog is built.
        if (arrGroup.size() <= 0) {
            // Si aún no se han cargado los grupos, se solicitan al servidor.
            String license = Constants.sp.getString("license", null);
            String os_token = Constants.sp.getString(Constants.DEVICE_ID, null);
            getGroups(license, os_token);
        } else {
            // Same adapter wiring as in the load callback, used when the groups are already in
            // memory.
            groupsAdapter = new ListGroupsAdapter(arrGroup, new ListGroupsAdapter.OnItemCheckListener() {
                @Override
                public void onItemCheck(GroupDevice item) {
                    currentSelectedItems.add(item);
                }

                @Override
                public void onItemUncheck(GroupDevice item) {
                    currentSelectedItems.remove(item);
                }
            });
            groupsAdapter.setOnclickListener(view1 -> {});
            recyclerView.setAdapter(groupsAdapter);
            // Hidden at once because the list is ready; on the load path it is hidden only when
            // groups arrive.
            progressBar.setVisibility(View.INVISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(R.string.select_group_device)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    // Copies the selection so that later ticks do not change the list given to the
                    // host; listener was set in onAttach, which runs before the dialog is created.
                    ArrayList<GroupDevice> data = new ArrayList<>(currentSelectedItems);
                    listener.sendData(data);
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {});
        return builder.create();

    }

    /**
     * Obtiene todos los grupos de un equipo. El Identificador del equipo es la licencia
     * almacenada en el dispositivo móvil.
     * @param license Licencia del móvil del usuario.
     * @param os_token ID del dispositivo móvil.
     */
    public void getGroups(String license, String os_token) {
        HashMap<String, String> map = new HashMap<>();
        // Request body: the operation name, plus the license as serial and the device id as imei.
        map.put("op", "getGroupsDevice");
        map.put("serial", license);
        map.put("imei", os_token);

        HyperLog.i(TAG, "parametros:" + map);

        // Diálogo que muestra el estado de carga.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        // URL del servicio guardada en preferencias, o la de por defecto.
        String url = Utils.getStringPrefs("URL_WS", "https://ws.server.example:8007");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url + "/mobileController.m2m", new JSONObject(map), response -> {
            progressDialog.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                // Code "0" means success; any other code shows the server's "text" as a string
                // resource name in an alert.
                if (response.getString("code").equals("0")) {
                    JSONArray arrGroups;
                    if (response.has("groups")) {
                        arrGroups = (JSONArray)response.get("groups");
                        // A missing or empty "groups" array sets no adapter, so the list stays
                        // empty and the progress bar stays visible.
                        if(arrGroups.length() >0) {
                            for (int i = 0; i < arrGroups.length(); i++) {
                                JSONObject jsonGroup = (JSONObject) arrGroups.get(i);
                                GroupDevice groupDevice = new GroupDevice();
                                // Every fetched group starts unselected; id and name go through
                                // toString, so numeric JSON values also become strings.
                                groupDevice.setSelected(false);

                                groupDevice.setId(jsonGroup.get("id").toString());
                                groupDevice.setName(jsonGroup.get("name").toString());

                                // Appended rather than replaced; onCreateDialog only calls
                                // getGroups while arrGroup is empty.
                                arrGroup.add(groupDevice);
                            }
                            groupsAdapter = new ListGroupsAdapter(arrGroup, new ListGroupsAdapter.OnItemCheckListener() {
                                @Override
                                public void onItemCheck(GroupDevice item) {
                                    currentSelectedItems.add(item);
                                }

                                @Override
                                public void onItemUncheck(GroupDevice item) {
                                    currentSelectedItems.remove(item);
                                }
                            });

                            groupsAdapter.setOnclickListener(view -> {

                            });

                            recyclerView.setAdapter(groupsAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                        }else{
                            recyclerView.setAdapter(null);
                        }
                    }else{
                        recyclerView.setAdapter(null);
                    }
                } else {
                    Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity(), response.getString("text"))));
                }
            } catch (Exception e) {
                // getActivity can be null if the fragment was detached before the reply, so the
                // alert is shown only while a live activity is attached.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    HyperLog.e(TAG, "Exception:getGroups:" + e.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity(), "WS_Service_Error")));
                }
            }
        }, error -> {
            progressDialog.hide();
            if(getActivity() != null && !getActivity().isFinishing()) {
                HyperLog.e(TAG, "VollerError:getGroups:" + error.getMessage());
                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity(), "Volley_Error")));
            }
        });
        // Queued on the shared request queue; the dialog is returned before any reply, and the
        // callback fills in the list later.
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The host must implement ListGroupListener; otherwise the cast fails and a
            // ClassCastException naming the context stops the attach.
            listener = (ListGroupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ "Must implements methods");
        }
    }

    public interface ListGroupListener {
        void sendData(List<GroupDevice> data);
    }

}
