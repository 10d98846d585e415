/*
 * Shows the group chats for this device in a RecyclerView, and a separate clickable row opens the
 * platform messages screen. onCreateView builds the list and that click handler. onActivityCreated
 * then checks the network and either calls getGroupChats with the license and device id from
 * preferences or shows a no-internet dialog. getGroupChats posts a JSON request through the shared
 * Volley queue and shows a progress dialog while it waits. On code zero it fills a fresh adapter
 * whose item clicks open the chat detail screen; any other code, a parse failure or a network
 * error clears the list and shows a localized alert.
 */
package es.meldatra.geogestion.comunications;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ChatAdapter;
import es.meldatra.geogestion.entity.GroupChat;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.SeparatorDecoration;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComunicationsFragment extends Fragment {
    /**
     * Set up in onCreateView and used later by the response callbacks, so getGroupChats needs the
     * view to exist before it runs.
     */
    private RecyclerView recyclerGroups;
    /**
     * Replaced by a new instance on every successful load rather than updated in place.
     */
    private ChatAdapter adapter;
    /**
     * Log tag used for every HyperLog entry in this class.
     */
    static final String TAG = "ComunicationsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comunications, container, false);
        recyclerGroups = rootView.findViewById(R.id.list_groups);
        recyclerGroups.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a gray separator between rows; the 0.5f is passed through to SeparatorDecoration
        // as its size.
        SeparatorDecoration decoration = new SeparatorDecoration(getActivity(), Color.GRAY, 0.5f);
        recyclerGroups.addItemDecoration(decoration);
        LinearLayout comunications = rootView.findViewById(R.id.comunications);
        // The row opens the platform messages screen with no extras.
        comunications.setOnClickListener(view -> {
            Intent intent1 = new Intent(getActivity(), PlatformMessagesActivity.class);
            startActivity(intent1);
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the static application context held in Constants each time the host activity
        // is created.
        Constants.appContext = getActivity().getApplicationContext();
        if (Utils.isNetworkAvailable(getActivity())) {
            // Both preference reads pass null as the default.
            getGroupChats(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Empty listener: OK only dismisses the dialog, and nothing is retried.
            builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            });
            builder.setMessage(getString(R.string.no_internet));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void getGroupChats(String license, String deviceId) {
        final HashMap<String, String> params = new HashMap<>();
        // A new list is made per call, so repeated loads never add onto a previous result.
        ArrayList<GroupChat> groupChats = new ArrayList<>();
        // The request body is sent as JSON: the operation name, the license as serial and the
        // device id as imei.
        params.put("op", "getGroupChats");
        params.put("serial", license);
        params.put("imei", deviceId);
        HyperLog.i(TAG, "parametros:" + params);

        // Shown before the request is queued, and hidden in both the success and the error
        // callback.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.wait));
        pd.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
                new JSONObject(params),
                response -> {
                    pd.hide();
                    try {
                        HyperLog.i(TAG, "response:" + response);
                        // Code "0" means success; any other code carries a key in "text" that is
                        // resolved to a string resource for the alert.
                        if (response.getString("code").equals("0")) {
                            JSONArray groupsArray = (JSONArray) response.get("groupChats");
                            if (groupsArray != null) {
                                // An empty array skips the loop but still installs an adapter over
                                // the empty list, which clears any rows shown before.
                                if (groupsArray.length() > 0) {
                                    for (int i = 0; i < groupsArray.length(); i++) {
                                        JSONObject prodJSON = (JSONObject) groupsArray.get(i);
                                        GroupChat groupChat = new GroupChat();
                                        // A missing or null id leaves the GroupChat id unset,
                                        // while name and desc fall back to an empty string.
                                        if (!prodJSON.isNull("id"))
                                            groupChat.setId(prodJSON.get("id").toString());
                                        if (!prodJSON.isNull("name"))
                                            groupChat.setName(prodJSON.get("name").toString());
                                        else
                                            groupChat.setName("");
                                        if (!prodJSON.isNull("desc"))
                                            groupChat.setDesc(prodJSON.get("desc").toString());
                                        else
                                            groupChat.setDesc("");

                                        groupChats.add(groupChat);
                                    }
                                }
                                // The click handler passes the group's id and name as the extras
                                // "groupId" and "groupName".
                                adapter = new ChatAdapter(groupChats, item -> {
                                    Intent intent = new Intent(getActivity(), DetailGroupChatActivity.class);
                                    intent.putExtra("groupId", item.getId());
                                    intent.putExtra("groupName", item.getName());
                                    startActivity(intent);
                                });
                                recyclerGroups.setAdapter(adapter);
                            }
                        } else {
                            // Clears stale rows before showing the server's message for a non-zero
                            // code.
                            recyclerGroups.setAdapter(null);
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        // Reached on any failure while reading the response, such as a missing key
                        // or a wrong type; the list is emptied, and the generic service error
                        // alert shows only while the activity is still alive.
                        recyclerGroups.setAdapter(null);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {
            // Network or HTTP failure path, with the same cleanup as a parse failure but a
            // different error message.
            pd.hide();
            recyclerGroups.setAdapter(null);
            if (getActivity() != null && !getActivity().isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getGroupChats:" + error.getMessage());
                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
            }
        });
        // Queued on the app-wide request queue; the callbacks run later, after this method has
        // returned.
        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
    }
}
