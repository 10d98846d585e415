/*
 * Turns a string map into typed notification fields. The "msg" entry is copied as is, and the
 * "info" entry is parsed as a JSON object whose known keys fill the matching fields. Every other
 * map key is ignored. Fields missing from the data keep their defaults: empty strings, 0, false,
 * and -1 for op.
 */
package es.meldatra.geogestion.entity;

import com.hypertrack.hyperlog.HyperLog;

import java.util.Map;

import org.json.JSONObject;

public class NotificationEvent {
    public static final String TAG = "NotificationEvent";
    public String chatType = "";
    public String forumId = "";
    public String groupId = "";
    public String groupName = "";
    public String type = "";
    public int date = 0;
    public String msg = "";
    public String id = "";
    public String poiName = "";
    public String hour = "";
    public String ref = "";
    public boolean survey=false;
    public boolean denyFormPhoto=false;
    public long ts=0;
    public int op=-1;


    public NotificationEvent(Map<String, String> notif){
        // Keys match ignoring case, so "MSG" and "Info" are accepted. If the map holds two keys
        // that differ only in case, the one iterated last wins, and that order is set by the map.
        for(String key: notif.keySet()) {
            String val = notif.get(key);
            if(key.equalsIgnoreCase("msg")){
                msg = notif.get(key);
            }
            else if (key.equalsIgnoreCase("info")){
                String jsonInfo = notif.get(key);
                try {
                    JSONObject jsonObj = new JSONObject(jsonInfo);
                    // Each field is set only when its key exists and is not JSON null; otherwise
                    // it keeps its default.
                    if(!jsonObj.isNull("chatType")){
                        chatType = jsonObj.getString("chatType");
                    }
                    if(!jsonObj.isNull("forumId")){
                        forumId = jsonObj.getString("forumId");
                    }
                    if(!jsonObj.isNull("groupId")){
                        groupId = jsonObj.getString("groupId");
                    }
                    if(!jsonObj.isNull("groupName")){
                        groupName = jsonObj.getString("groupName");
                    }
                    if(!jsonObj.isNull("type")){
                        type = jsonObj.getString("type");
                    }
                    if(!jsonObj.isNull("date")){
                        // getInt and getLong accept numeric strings such as "12" but throw on
                        // non-numeric text.
                        date = jsonObj.getInt("date");
                    }
                    if(!jsonObj.isNull("id")){
                        id = jsonObj.getString("id");
                    }
                    if(!jsonObj.isNull("poiName")){
                        poiName = jsonObj.getString("poiName");
                    }
                    if(!jsonObj.isNull("op")){
                        op = jsonObj.getInt("op");
                    }
                    if(!jsonObj.isNull("hour")){
                        hour = jsonObj.getString("hour");
                    }
                    if(!jsonObj.isNull("ref")){
                        ref = jsonObj.getString("ref");
                    }
                    if(!jsonObj.isNull("ts")){
                        ts = jsonObj.getLong("ts");
                    }
                    if(!jsonObj.isNull("survey")){
                        survey = jsonObj.getBoolean("survey");
                    }
                    if(!jsonObj.isNull("denyFormPhoto")){
                        denyFormPhoto = jsonObj.getBoolean("denyFormPhoto");
                    }
                } catch (Exception ex) {
                    HyperLog.e(TAG, "jsonInfo Error: "+ex.getMessage());
                }
            }
        }
    }
}
