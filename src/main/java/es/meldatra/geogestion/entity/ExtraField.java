package es.meldatra.geogestion.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable: any new field must also be serializable, or serializing the object fails.
 */
public class ExtraField implements Serializable {
    private String id;
    private String name;
    private String value;
    private String fileId;
    private String type;
    private Boolean isRequired;
    private String[] options;

    public ExtraField(JSONObject jsonExtraData) throws JSONException {
        // "name" is required. getString throws JSONException when it is missing, and the
        // constructor passes that on.
        this.name = jsonExtraData.getString("name");
        // A missing value becomes "" here, but the two-argument constructor can leave value null.
        this.value = jsonExtraData.has("value") ? jsonExtraData.getString("value") : "";
        // fileId is read only for type "file" with a non-empty id, and is null otherwise.
        if (jsonExtraData.has("type") && jsonExtraData.getString("type").equals("file")) {
            if (jsonExtraData.has("fileId") && !"".equals(jsonExtraData.getString("fileId"))) {
                this.fileId = jsonExtraData.getString("fileId");
            }
        }
        // "_id" takes precedence over "id", and an empty string counts as absent. If neither key
        // is present, id stays null.
        if (jsonExtraData.has("_id") && !"".equals(jsonExtraData.getString("_id"))) {
            this.id = jsonExtraData.getString("_id");
        } else if (jsonExtraData.has("id") && !"".equals(jsonExtraData.getString("id"))) {
            this.id = jsonExtraData.getString("id");
        }
        // isRequired is null, not false, when the key is missing or "". getBoolean also accepts
        // the strings "true" and "false".
        if (jsonExtraData.has("isRequired") && !"".equals(jsonExtraData.getString("isRequired"))) {
            this.isRequired = jsonExtraData.getBoolean("isRequired");
        }
        // Type defaults to "text" when the key is absent.
        this.type = jsonExtraData.has("type") ? jsonExtraData.getString("type") : "text";
        // A list holding only an empty string counts as no options, and options stays null.
        // Non-string entries are converted to text.
        if (jsonExtraData.has("options") && !jsonExtraData.get("options").toString().equals("[\"\"]")) {
            JSONArray opt = jsonExtraData.getJSONArray("options");
            String[] options = new String[opt.length()];
            for (int j = 0; j < opt.length(); j++) {
                options[j] = String.valueOf(opt.get(j));
            }
            this.options = options;
        }
    }

    public ExtraField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getType() {
        return type;
    }

    public String[] getOptions() {
        return options;
    }

    public String getId() { return id; }

    public Boolean getRequired() { return isRequired; }
}
