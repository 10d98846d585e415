/*
 * Holds one opportunity as server text and turns its status key into a display label.
 * getTranslateStatus first looks in the stored status list read through Constants.sp, then in a
 * fixed table of string resources resolved through Constants.appContext. Both statics must be set
 * before labels come out translated. Nothing here parses total, price or quantity, so callers
 * convert those texts themselves.
 */
package es.meldatra.geogestion.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;

/**
 * One opportunity (CRM history entry). Every value is kept as the text the server sends; status is
 * the status key, such as "Pending" or "Installed".
 */
public class HistCrm {
    private String id;
    private String name;
    private String clientName;
    private String cliendId;
    private String productId;
    private String productName;
    private String status;
    /**
     * Kept as text; parse it before doing any arithmetic.
     */
    private String total;
    private String quantity;
    private String price;
    private String visitId;
    private String lat;
    private String lon;
    private String comment;

    /**
     * The status as the user reads it. A key found in the stored "arrStatusOportunity" list
     * ({key, text, progress}) gives that text; otherwise a built-in key gives its string resource.
     * An unknown key, or no context yet, shows the key itself.
     */
    public String getTranslateStatus() {
        // Returns null at once, before either lookup, because a switch on a null String throws a
        // NullPointerException.
        if (status == null) return null;
        try {
            // With no preference store yet, the empty string skips the stored list and goes
            // straight to the built-in table.
            String stored = Constants.sp != null ? Constants.sp.getString("arrStatusOportunity", "") : "";
            if (stored != null && !stored.isEmpty()) {
                // The list is parsed on every call, so a newly saved list takes effect at once and
                // there is no cache to clear.
                JSONArray arr = new JSONArray(stored);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // Entries missing key or text are skipped, and the first matching key wins, so
                    // a later duplicate is never used. For example, with [{key:"Pending",
                    // text:"Waiting"}], status "Pending" returns "Waiting".
                    if (!obj.isNull("key") && !obj.isNull("text") && status.equals(obj.getString("key")))
                        return obj.getString("text");
                }
            }
        } catch (Exception ignored) {
            // An unreadable stored list falls back to the built-in statuses.
        }
        // Each built-in key maps to one string resource. For example, "Accepted" gives
        // R.string.op_accepted, while "Unknown" falls to default and is returned unchanged.
        int res;
        switch (status) {
            case "Rejected": res = R.string.rejected; break;
            case "Review": res = R.string.review; break;
            case "Pending": res = R.string.pending_off; break;
            case "Dealing": res = R.string.dealing; break;
            case "VerbalAccept": res = R.string.verbal_accept; break;
            case "Accepted": res = R.string.op_accepted; break;
            case "Installed": res = R.string.installed; break;
            default: return status;
        }
        // Without an application context the key itself is returned, never a raw resource id.
        return Constants.appContext != null ? Constants.appContext.getString(res) : status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getCliendId() {
        return cliendId;
    }

    public void setCliendId(String cliendId) {
        this.cliendId = cliendId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
