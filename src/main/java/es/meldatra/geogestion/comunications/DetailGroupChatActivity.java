package es.meldatra.geogestion.comunications;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import es.meldatra.geogestion.entity.Message;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;
import es.talbetro.mycompany.databinding.ActivityChatBinding;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Text chat of one group, opened from ComunicationsFragment and from group push notifications with
 * the "groupId" and "groupName" extras. It loads the messages with op getGroupChatMessages and
 * posts new ones with op sendGroupChatMsg. A response with "locked" true shows the chat read-only.
 * TaskDetailsChatActivity is the same screen for the chat of a task, with its own ops and id.
 */
public class DetailGroupChatActivity extends AppCompatActivity {

    protected static final String TAG = "DetailGroupChatActivity";
    private final String opGet, opSend, idParam;
    private String chatId;
    private ActivityChatBinding binding;
    private final ArrayList<Message> arrMessage = new ArrayList<>();
    private ChatMessageAdapter adapter;

    public DetailGroupChatActivity() {
        this("getGroupChatMessages", "sendGroupChatMsg", "groupId");
    }

    /**
     * @param idParam name under which the chat id is sent in both requests
     */
    protected DetailGroupChatActivity(String opGet, String opSend, String idParam) {
        this.opGet = opGet;
        this.opSend = opSend;
        this.idParam = idParam;
    }

    protected String readChatId() {
        return getIntent().getStringExtra("groupId");
    }

    protected String readTitle() {
        return getIntent().getStringExtra("groupName");
    }

    /**
     * Text shown above the messages, or null for none.
     */
    protected String readHeader() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChatBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Constants.appContext = getApplicationContext();
        chatId = readChatId();

        String title = readTitle() != null ? readTitle() : getString(R.string.chat);
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Only text messages: the voice and image parts of the layout stay hidden.
        binding.audio.setVisibility(View.GONE);
        binding.chrono.setVisibility(View.GONE);
        binding.expandedImage.setVisibility(View.GONE);
        binding.chatLocked.setVisibility(View.GONE);
        String header = readHeader();
        binding.textForum.setVisibility(header == null ? View.GONE : View.VISIBLE);
        binding.textForum.setText(header);

        adapter = new ChatMessageAdapter(this, arrMessage);
        binding.list.setAdapter(adapter);

        binding.send.setOnClickListener(v -> {
            String text = binding.message.getText().toString();
            if (text.equals(""))
                return;
            if (Utils.isNetworkAvailable(this))
                sendMessage(text);
            else
                Utils.showAlert(this, getString(R.string.no_internet));
        });

        if (Utils.isNetworkAvailable(this))
            getMessages();
        else
            Utils.showAlert(this, getString(R.string.no_internet));
    }

    private Map<String, Object> params(String op) {
        Map<String, Object> params = Utils.params(op);
        params.put(idParam, chatId);
        return params;
    }

    /**
     * Replaces the list with the "msgs" of the response (text, fromId, from and ts in seconds).
     */
    public void getMessages() {
        Utils.post(this, TAG, params(opGet), response -> {
            arrMessage.clear();
            JSONArray msgs = response.optJSONArray("msgs");
            for (int i = 0; msgs != null && i < msgs.length(); i++) {
                JSONObject obj = msgs.getJSONObject(i);
                Message message = new Message();
                message.setText(obj.isNull("text") ? "" : obj.getString("text"));
                message.setFromId(obj.getString("fromId"));
                message.setFrom(obj.getString("from"));
                message.setTime(obj.getLong("ts"));
                arrMessage.add(message);
            }
            adapter.notifyDataSetChanged();
            boolean locked = response.optBoolean("locked", false);
            binding.chatLocked.setVisibility(locked ? View.VISIBLE : View.GONE);
            binding.layoutSend.setVisibility(locked ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * On success the message is added to the list as this device's own, without a reload.
     */
    public void sendMessage(final String text) {
        Map<String, Object> params = params(opSend);
        params.put("text", text);
        Utils.post(this, TAG, params, response -> {
            Message message = new Message();
            message.setText(text);
            message.setFromId(Utils.getStringPrefs(Constants.DEVICE_ID, null));
            message.setFrom(Utils.getStringPrefs("worker_name", ""));
            message.setTime(System.currentTimeMillis() / 1000);
            arrMessage.add(message);
            adapter.notifyDataSetChanged();
            binding.message.setText("");
            View view = getCurrentFocus();
            if (view != null)
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows as in the forum chat: this device's messages right-aligned in the "me" bubble, the
     * others left-aligned.
     */
    private static class ChatMessageAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Message> arrData;

        ChatMessageAdapter(Context context, ArrayList<Message> values) {
            this.context = context;
            this.arrData = values;
        }

        @Override
        public int getCount() {
            return arrData.size();
        }

        @Override
        public Message getItem(int i) {
            return arrData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_chat_forum, parent, false);
            Message message = arrData.get(position);
            boolean mine = message.getFromId() != null && message.getFromId().equals(Utils.getStringPrefs(Constants.DEVICE_ID, null));
            LinearLayout chat = row.findViewById(R.id.chat);
            chat.setBackgroundResource(mine ? R.drawable.chat_bubble_me : R.drawable.chat_bubble_other);
            ((LinearLayout) row.findViewById(R.id.layout_chat)).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) row.findViewById(R.id.text)).setText(message.getText());
            ((TextView) row.findViewById(R.id.from)).setText(message.getFrom());
            ((TextView) row.findViewById(R.id.time)).setText(DateUtils.formatDateTime(context, message.getTime() * 1000L,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            return row;
        }
    }
}
