/*
 * Shows one forum thread. The activity places a list fragment over its whole content area, passes
 * it the forum id and text from the launching intent, sets the shared preferences handle in
 * Constants and stores the screen size in static fields. Once its activity exists, the fragment
 * posts a "getForumData" request to the web service and fills a message list and an HTML panel
 * from the reply. When the user sends text, it posts "sendForumMsg" and appends the sent message
 * locally on success. Both requests read the license and device id through Constants.sp, and the
 * panel is sized from the static height, so the fragment depends on the activity's onCreate having
 * run first.
 */
package es.meldatra.geogestion.yo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Forum;
import es.meldatra.geogestion.entity.Message;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailForumActivity extends AppCompatActivity
{
    protected static final String TAG = "DetailForumActivity";
    ListDataForumsFragment fragment;
    /**
     * Screen size in pixels, written in onCreate. They are static so the nested static fragment
     * can read height when it sizes the web panel.
     */
    public static int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = new ListDataForumsFragment();

        // The fragment reads these values back through getArguments(); idForum selects which
        // thread both web service calls work on.
        Bundle bundle2 = new Bundle();
        bundle2.putString("idForum", getIntent().getStringExtra("idForum"));
        bundle2.putString("textForum", getIntent().getStringExtra("textForum"));
        fragment.setArguments(bundle2);

        // Replacing android.R.id.content makes the fragment the whole screen, so the activity
        // never calls setContentView.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();

        SpannableString title = new SpannableString(getIntent().getStringExtra("nameForum"));
        // The span covers the whole title, from 0 to its length, so every character uses the
        // custom typeface.
        title.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(title);

        // Constants.sp is the preferences handle that the fragment later uses for "license",
        // DEVICE_ID and "worker_name".
        Constants.appContext = this.getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(Constants.appContext);

        Display display = getWindowManager().getDefaultDisplay();

        // Display.getSize exists only from API 13, so older devices fall back to
        // getWidth/getHeight.
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;

        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
    }

    /**
     * Keeps the thread's messages in arrDataForum, which the adapter wraps directly. Volley
     * delivers the request callbacks on the main thread, so they can change views and the list
     * without extra synchronisation.
     */
    public static class ListDataForumsFragment extends ListFragment {
        /**
         * Replaced with a new list in onActivityCreated and again in getForumData; an adapter
         * keeps whichever list it was built with.
         */
        private ArrayList<Message> arrDataForum;
        /**
         * Stays null until a load returns at least one message or a first send succeeds.
         */
        private ForumDataAdpater adapter;
        private LinearLayout layoutSend,layoutList, linearLayoutOld,layoutWebView;
        private Display display;
        private TextView textForum;
        private EditText editMessage;
        private ImageView sendMessage;
        private Button download;
        public WebView webViewTags;
        private FloatingActionButton fabNews, fabDownload;
        /**
         * Layout params of fabNews, captured once in onCreateView and changed in place by the
         * full-screen toggle.
         */
        private CoordinatorLayout.LayoutParams coordinatorLayout;
        /**
         * First entry of the reply's fileServerID array, also copied to the preference
         * "fileServerId".
         */
        private String fileServerId = "";
        /**
         * True while the web panel fills the full screen height and the send bar is hidden.
         */
        boolean isFABOpen = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View  v = inflater.inflate(R.layout.activity_forum, container, false);

            textForum = (TextView) v.findViewById(R.id.text_forum);
            sendMessage = (ImageView) v.findViewById(R.id.send);
            editMessage = (EditText) v.findViewById(R.id.message);
            download = (Button) v.findViewById(R.id.download);
            // Both download controls call the same helper; getForumData makes them visible only
            // when the reply carries a fileServerID.
            download.setOnClickListener(view -> Utils.downloadFile(getActivity()));
            webViewTags = (WebView) v.findViewById(R.id.webViewTags);
            layoutSend = (LinearLayout) v.findViewById(R.id.layout_send);
            layoutList = (LinearLayout) v.findViewById(R.id.layout_list);
            layoutWebView = (LinearLayout) v.findViewById(R.id.layoutWebView);
            linearLayoutOld = (LinearLayout) v.findViewById(R.id.linearLayoutOld);
            fabNews = (FloatingActionButton) v.findViewById(R.id.fab_news);
            fabDownload = (FloatingActionButton) v.findViewById(R.id.fab_download);
            fabDownload.setOnClickListener(view -> Utils.downloadFile(getActivity()));
            coordinatorLayout = (CoordinatorLayout.LayoutParams) fabNews.getLayoutParams();

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // A plain WebViewClient makes links open inside this WebView instead of being handed
            // to another app.
            webViewTags.setWebViewClient(new WebViewClient());
            linearLayoutOld.setVisibility(View.GONE);
            // The panel starts at half the screen height, using integer arithmetic: a height of
            // 1919 gives 959.
            layoutWebView.getLayoutParams().height = height*1/2;
            fabNews.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_black_24dp));

            // Each tap flips between two states. Opening hides the send bar, stretches the panel
            // to full height, anchors the button at the bottom and swaps its icon. Closing
            // restores half height and the send bar.
            fabNews.setOnClickListener(view -> {
                if(!isFABOpen){
                    isFABOpen = true;
                    layoutSend.setVisibility(View.GONE);
                    layoutWebView.getLayoutParams().height = height;
                    coordinatorLayout.anchorGravity = Gravity.BOTTOM;
                    fabNews.setLayoutParams(coordinatorLayout);
                    fabNews.setImageDrawable(getResources().getDrawable(R.drawable.ic_client_comments));
                }else{
                    isFABOpen = false;
                    layoutWebView.getLayoutParams().height = height*1/2;
                    layoutSend.setVisibility(View.VISIBLE);
                    fabNews.setLayoutParams(coordinatorLayout);
                    fabNews.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_black_24dp));
                }
            });

            // Back is consumed only on ACTION_DOWN and only when the WebView has history, so it
            // steps back one page. Otherwise false is returned and the activity handles back as
            // usual.
            webViewTags.setOnKeyListener((view, i, keyEvent) -> {
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    WebView webView = (WebView) view;

                    switch(i){
                        case KeyEvent.KEYCODE_BACK:
                            if(webView.canGoBack()){
                                webView.goBack();
                                return true;
                            }
                            break;
                    }

                }

                return false;
            });

            arrDataForum = new ArrayList<>();

            // Both values are null when absent from preferences and are sent as they are.
            final String license = Constants.sp.getString("license", null);
            final String idForum = getArguments().getString("idForum");

            // When offline, only an alert is shown. Nothing is loaded and there is no retry, so
            // the list stays empty.
            if (Utils.isNetworkAvailable(getActivity())) {
                getForumData(license, Constants.sp.getString(Constants.DEVICE_ID, null), idForum);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                alertDialog.setMessage(getString(R.string.no_internet));
                alertDialog.create().show();
            }

            sendMessage.setOnClickListener(v -> {
                String textSend = editMessage.getText().toString();
                // Only an exactly empty field is ignored. The text is not trimmed, so whitespace
                // is sent.
                if(!editMessage.getText().toString().equals("")) {

                    if (Utils.isNetworkAvailable(getActivity()))
                        sendForumMsg(license,Constants.sp.getString(Constants.DEVICE_ID, null), idForum, editMessage.getText().toString());
                    else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
                        });
                        alertDialog.setMessage(getString(R.string.no_internet));
                        alertDialog.create().show();
                    }

                }

            });
        }

        /**
         * Builds a new row view for each position from item_chat_forum and does not reuse the
         * recycled view passed in.
         */
        private class ForumDataAdpater extends BaseAdapter
        {
            private final Context context;
            private final ArrayList<Message> arrData;

            /**
             * Keeps the caller's list rather than a copy, so items added to that list appear after
             * notifyDataSetChanged.
             */
            private ForumDataAdpater(Context context, ArrayList<Message> values) {
                this.context = context;
                this.arrData = values;
            }

            @Override
            public int getCount() {
                return arrData.size();
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public Message getItem(int i) {
                return arrData.get(i);
            }

            @Override
            public View getView(int position, View arg1, ViewGroup arg2)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.item_chat_forum, arg2, false);

                LinearLayout layout_chat = (LinearLayout) rowView.findViewById(R.id.layout_chat);
                LinearLayout chat = (LinearLayout) rowView.findViewById(R.id.chat);

                int sdk = Build.VERSION.SDK_INT;

                HyperLog.i("DetailForumActivity", "fromId: " + arrData.get(position).getFromId());

                // Rows whose sender id differs from the stored DEVICE_ID use the "other" bubble
                // aligned left, and the device's own messages go right. If DEVICE_ID is not
                // stored, equals(null) is false, so every row is drawn on the left.
                if (!arrData.get(position).getFromId().equals(Constants.sp.getString(Constants.DEVICE_ID, null)))
                {
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        chat.setBackgroundDrawable( getActivity().getResources().getDrawable(R.drawable.chat_bubble_other) );
                    }
                    else
                    {
                        chat.setBackground( getActivity().getResources().getDrawable(R.drawable.chat_bubble_other) );
                    }
                    layout_chat.setGravity(Gravity.LEFT);
                    chat.setGravity(Gravity.LEFT);
                }
                else
                {
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        chat.setBackgroundDrawable( getActivity().getResources().getDrawable(R.drawable.chat_bubble_me) );
                    }
                    else
                    {
                        chat.setBackground( getActivity().getResources().getDrawable(R.drawable.chat_bubble_me) );
                    }
                    layout_chat.setGravity(Gravity.RIGHT);
                    chat.setGravity(Gravity.RIGHT);
                }

                TextView textText = (TextView) rowView.findViewById(R.id.text);
                textText.setText(arrData.get(position).getText());

                TextView textFrom = (TextView) rowView.findViewById(R.id.from);
                textFrom.setText(arrData.get(position).getFrom());

                TextView textTime = (TextView) rowView.findViewById(R.id.time);
                // Message times are kept in seconds and converted to milliseconds, so 90 becomes
                // 90000. The long literal keeps the multiplication in long.
                Date date = new Date(arrData.get(position).getTime()*1000L);
                // Date and time are formatted in the device locale, with month and weekday names
                // abbreviated.
                String strDate = String.valueOf(DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                textTime.setText(strDate);

                return rowView;
            }
        }

        /**
         * Posts op "sendForumMsg". The license goes under "serial", the device id under "imei",
         * and the forum id and text go alongside. On success the message is added locally instead
         * of reloading the thread.
         */
        public void sendForumMsg(final String license, final String serial, final String id, final String msg)
        {
            Map<String, String> params = new HashMap<>();
            params.put("op", "sendForumMsg");
            params.put("serial", license);
            params.put("imei", serial);
            params.put("forumID", id);
            params.put("text", msg);
            HyperLog.i("DetailForumActivity", "parametros:" + params);

            // The dialog stays up until the success or error callback hides it.
            final ProgressDialog  progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();

            // The base address comes from the "URL_WS" preference, with a fixed fallback, and the
            // params map becomes the JSON body.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
                    new JSONObject(params),
                    response -> {
                        progressDialog.hide();
                        try
                        {
                            HyperLog.i("DetailForumActivity", "response:" + response);
                            // A missing "code" makes getString throw; the catch below then shows
                            // the generic service error.
                            String code = response.getString("code");

                            if(code.equals("0"))
                            {
                                Message message = new Message();
                                message.setText(msg);
                                // Using the device id as sender makes getView draw this message on
                                // the right, as the user's own.
                                message.setFromId(serial);
                                message.setFrom(Constants.sp.getString("worker_name", ""));
                                Date date = new Date();
                                // Stored in seconds to match the server's "ts" values, which
                                // getView multiplies by 1000.
                                message.setTime(date.getTime()/1000);
                                arrDataForum.add(message);
                                // The adapter is still null when the initial load returned no
                                // messages, or the list adapter was removed after a failure, so
                                // it is created and set again here.
                                if (adapter == null || getListAdapter() == null) {
                                    adapter = new ForumDataAdpater(getActivity(), arrDataForum);
                                    setListAdapter(adapter);
                                }

                                // Redraws the list with the appended message, then clears the
                                // input for the next one.
                                adapter.notifyDataSetChanged();
                                editMessage.setText("");

                                // The keyboard is hidden only if some view currently holds focus,
                                // because its window token is needed.
                                View view2 = getActivity().getCurrentFocus();
                                if (view2 != null) {
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                                }
                            }
                            else
                            {
                                // Any code other than "0" detaches the list. The server's "text"
                                // is treated as the name of a string resource, and the text of
                                // that resource is shown.
                                setListAdapter( null );
                                String erroMsg = response.getString("text");
                                String stringError =getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), erroMsg));
                                Utils.showAlert(getActivity(), stringError);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any parsing failure, such as a missing key, detaches the list and
                            // shows WS_Service_Error, unless the activity is gone or finishing.
                            setListAdapter( null );
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                HyperLog.i("DetailForumActivity", "Exception:" + e.getMessage());
                                String stringError = getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error"));
                                Utils.showAlert(getActivity(), stringError);
                            }
                        }
                    },
                    error -> {
                        progressDialog.hide();
                        // Network or HTTP failures also detach the list and show the Volley_Error
                        // resource.
                        setListAdapter( null );
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            HyperLog.i("DetailForumActivity", "VolleyError:sendForumMsg:" + error.getMessage());
                            String stringError = getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error"));
                            Utils.showAlert(getActivity(), stringError);
                        }
                    });

            // The request joins the shared queue held by MySingleton, built with the application
            // context so it does not keep the activity.
            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonRequest);
        }

        public void getForumData(final String license, final String serial, final String id)
        {
            Map<String, String> params = new HashMap<>();
            // Starts a fresh list on every load; the adapter created below wraps this list.
            arrDataForum = new ArrayList<>();
            params.put("op", "getForumData");
            params.put("serial", license);
            params.put("imei", serial);
            params.put("forumID", id);
            HyperLog.i("DetailForumActivity", "parametros:" + params);

            final ProgressDialog  progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
                    new JSONObject(params),
                    response -> {
                        progressDialog.hide();
                        try
                        {
                            HyperLog.i("DetailForumActivity", "response:" + response);
                            String code = response.getString("code");

                            if(code.equals("0"))
                            {
                                Forum forum = new Forum();

                                // "data" must exist. If it is absent, get throws and the catch
                                // block shows the service error.
                                JSONObject data = (JSONObject)response.get("data");

                                // A null title or text becomes an empty string, while createdBy,
                                // creationTs and updateTs below are required.
                                if(!data.isNull("title"))
                                    forum.setTitle(data.get("title").toString());
                                else
                                    forum.setTitle("");

                                if(!data.isNull("text"))
                                    forum.setText(data.getString("text"));
                                else
                                    forum.setText("");

                                forum.setCreatedBy(data.getString("createdBy"));

                                forum.setCreationTime(data.getLong("creationTs"));

                                forum.setUpdateTime(data.getLong("updateTs"));

                                // Only the first file id is used: ["a","b"] gives "a". It is saved
                                // to preferences and reveals both download controls.
                                if(data.has("fileServerID") && !data.isNull("fileServerID"))
                                {
                                    JSONArray jsonArray = data.getJSONArray("fileServerID");
                                    fileServerId = (String)jsonArray.get(0);
                                    Utils.setStringPrefs("fileServerId", fileServerId);
                                    download.setVisibility(View.VISIBLE);
                                    fabDownload.show();
                                }

                                // An empty or absent msgs array leaves adapter null and the list
                                // empty. sendForumMsg creates the adapter on the first successful
                                // send.
                                if(data.has("msgs"))
                                {
                                    JSONArray jsonArray = (JSONArray)data.get("msgs");

                                    if(jsonArray != null && jsonArray.length()>0)
                                    {
                                        for(int i=0; i<jsonArray.length(); i++)
                                        {
                                            JSONObject obj = (JSONObject)jsonArray.get(i);

                                            Message message = new Message();
                                            // A null text becomes an empty string, while fromId,
                                            // from and ts are required.
                                            if(!obj.isNull("text"))
                                                message.setText(obj.getString("text"));
                                            else
                                                message.setText("");
                                            message.setFromId(obj.getString("fromId"));
                                            message.setFrom(obj.getString("from"));
                                            message.setTime(obj.getLong("ts"));

                                            arrDataForum.add(message);
                                        }

                                        // The adapter is attached only after every message has
                                        // parsed. If one fails midway, the catch block detaches
                                        // the list.
                                        forum.setArrData(arrDataForum);
                                        adapter = new ForumDataAdpater(getActivity(), arrDataForum);
                                        setListAdapter(adapter);
                                    }
                                }

                                // "dataTags" is required. A null title falls back to the forum
                                // title.
                                JSONObject dataTag = (JSONObject)response.get("dataTags");

                                if(!dataTag.isNull("title"))
                                    forum.setTitleTag(dataTag.get("title").toString());
                                else
                                    forum.setTitleTag(forum.getTitle());

                                if (!dataTag.isNull("text")) {
                                    forum.setTextTag(dataTag.getString("text"));
                                    // The tag text is rendered as UTF-8 HTML with no base URL.
                                    // When it is null, the forum text is stored as the tag text,
                                    // but nothing is loaded into the WebView.
                                    webViewTags.loadDataWithBaseURL(null, forum.getTextTag(), "text/html", "utf-8", null);

                                } else {
                                    forum.setTextTag(forum.getText());
                                }
                            }
                            else
                            {
                                setListAdapter( null );
                                String erroMsg = response.getString("text");
                                String stringError =getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), erroMsg));
                                Utils.showAlert(getActivity(), stringError);
                            }
                        }
                        catch (Exception e)
                        {
                            setListAdapter( null );
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                HyperLog.e("DetailForumActivity", "Exception:getForumData" + e.getMessage());
                                String stringError = getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error"));
                                Utils.showAlert(getActivity(), stringError);
                            }
                        }
                    },
                    error -> {
                        progressDialog.hide();
                        setListAdapter( null );
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            HyperLog.e("DetailForumActivity", "VolleyError::getForumData" + error.getMessage());
                            String stringError = getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error"));
                            Utils.showAlert(getActivity(), stringError);
                        }
                    });

            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonRequest);
        }
    }
}
