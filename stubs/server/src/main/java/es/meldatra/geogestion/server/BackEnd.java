/*
 * Stand-in for the company's back end, which cannot be had here: what its web services answer to the
 * app's posts, worked out from the app's own requests and from the fields each caller parses.
 */
package es.meldatra.geogestion.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The ops of the stand-in, one small handler each, over the store that ServerStandIn holds (a list of
 * JSON records per kind). Every answer carries code "0" and the fields its caller reads; a request it
 * cannot serve gets a non-zero code with a "text" that names one of the app's string resources.
 * Records carry the licence ("serial") they were made under; seed records without one belong to every
 * licence. Only the org.json calls that Android's own copy also has are used, so the same code runs
 * inside a Robolectric test.
 */
final class BackEnd {
    /** The app's resource for a request the server cannot serve. */
    static final String ERROR = "WS_Service_Error";
    /** What every licence-granting op answers: a licence server stand-in always refuses. */
    static final String LICENCE_REFUSED = "WS_Service_Error";
    private static final String[] WORK = {"office", "homeoffice"};

    interface Op {
        JSONObject run(Req q) throws Exception;
    }

    /** A handler whose answer is a plain ok. */
    interface Act {
        void run(Req q) throws Exception;
    }

    /** One posted request: its path, its JSON body (or multipart fields) and the licence it names. */
    static final class Req {
        final String path, op, serial, imei;
        final JSONObject body;
        final boolean multipart;
        JSONObject licence;

        Req(String path, JSONObject body, boolean multipart) {
            this.path = path;
            this.body = body;
            this.multipart = multipart;
            op = body.optString("op");
            serial = body.optString("serial");
            imei = body.optString("imei");
        }

        String s(String key) {
            return body.isNull(key) ? "" : body.optString(key, "");
        }
    }

    /** A refusal: code "1" and the resource name in "text" (and "msg" where the caller reads one). */
    static final class Refused extends RuntimeException {
        final JSONObject answer;

        Refused(String text) {
            this(text, null);
        }

        Refused(String text, String msg) {
            super(text);
            answer = new JSONObject().put("code", "1").put("text", text);
            if (msg != null) answer.put("msg", msg);
        }
    }

    private final ServerStandIn s;
    private final Map<String, Op> ops = new HashMap<>();
    private final Op refuse = q -> {
        throw new Refused(LICENCE_REFUSED);
    };
    private long seq;

    BackEnd(ServerStandIn s) {
        this.s = s;
        // Licence: validateSerial, validatePin and signIn without a licence (SignInActivity) grant one.
        ops.put("validateSerial", refuse);
        ops.put("validatePin", refuse);
        // signIn with the stored licence (RegisterUserActivity) signs a seeded user in on this device.
        ops.put("signIn", q -> ok().put("asset_id", one(where(all("users", q), u -> u.optString("user").equals(q.s("user"))
                && u.optString("pass").equals(q.s("pass")))).optString("asset_id", q.imei)));
        ops.put("signOut", q -> ok());
        ops.put("updatePushid", done(q -> upsert("pushIds", q, "imei", q.imei).put("pushid", q.s("pushid"))));

        // The device's profile (assets, one per imei) and the licence's plan and company.
        ops.put("getAssetInfo", q -> fields(asset(q), ok(), "name", "desc", "phone", "workRole", "email"));
        ops.put("setAssetInfo", done(q -> fields(q.body, asset(q), "name", "desc", "phone", "workRole", "email")));
        ops.put("getAssetInfoMC", q -> fields(q.licence, fields(asset(q), ok(), "photo"), "company"));
        ops.put("setAssetInfoMC", done(q -> fields(q.body, asset(q), "photo")));
        ops.put("getPlan", q -> {
            JSONObject config = copy(q.licence.optJSONObject("config"));
            List<JSONObject> extra = all("clientExtraFields", q);
            if (!extra.isEmpty()) obj(config, "crmConf").put("clientExtraFields", new JSONArray(extra));
            return ok().put("config", config);
        });

        // Clients (the client and point-of-interest service).
        ops.put("getClients", list("resp", "clients"));
        ops.put("getClientDetails", q -> {
            JSONObject c = copy(get("clients", q, "_id", q.s("clientId")));
            if (q.body.optBoolean("comExtraFields")) c.put("extrafields", values(c.optJSONObject("extrafields")));
            return ok().put("details", c);
        });
        ops.put("newClient", q -> ok().put("id", add("clients", q, client(q, new JSONObject().put("_id", newId())
                .put("type", "client"))).optString("_id")));
        ops.put("updateClient", done(q -> {
            JSONObject c = get("clients", q, "_id", q.s("clientId"));
            replace("clients", c, client(q, copy(c)));
        }));
        ops.put("deleteClient", q -> remove("clients", get("clients", q, "_id", q.s("clientId"))));
        ops.put("getClientExtraFields", list("clientExtraFields", "clientExtraFields"));
        ops.put("getGroupsDevice", list("groups", "groups"));

        // Client portfolios (clientLayers) and the points in them (clientPois, "layer" lists the portfolios).
        ops.put("getClientLayers", list("resp", "clientLayers"));
        ops.put("newClientLayer", q -> ok().put("id", add("clientLayers", q,
                fields(q.body, new JSONObject().put("id", newId()), "name", "description")).optString("id")));
        ops.put("renameClientLayer", done(q -> fields(q.body, get("clientLayers", q, "id", q.s("clientLayer")), "name", "description")));
        ops.put("deleteClientLayer", done(q -> {
            remove("clientLayers", get("clientLayers", q, "id", q.s("clientLayer")));
            for (JSONObject p : all("clientPois", q)) dropLayer(p, q.s("clientLayer"));
        }));
        ops.put("getClientPois", q -> ok().put("resp", new JSONArray(where(all("clientPois", q),
                p -> contains(p.optJSONArray("layer"), q.s("clientLayer"))))));
        ops.put("getAllClientPoisItinerary", list("resp", "clientPois"));
        ops.put("newClientPoi", q -> ok().put("id", add("clientPois", q, poi(q, new JSONObject().put("_id", newId()))).optString("_id")));
        ops.put("updateClientPoi", done(q -> poi(q, get("clientPois", q, "_id", q.s("clientPoi")))));
        ops.put("renameClientPoi", done(q -> obj(get("clientPois", q, "_id", q.s("clientPoi")), "properties").put("name", q.s("name"))));
        ops.put("deleteClientPoi", q -> {
            JSONObject p = get("clientPois", q, "_id", q.s("clientPoi"));
            dropLayer(p, q.s("clientLayer"));
            return p.optJSONArray("layer") == null || p.optJSONArray("layer").length() == 0 ? remove("clientPois", p) : ok();
        });

        // Points of interest (pois), their groups (layers) and their comments (poiMsgs).
        ops.put("getLayers", list("resp", "layers"));
        ops.put("newPoi", q -> ok().put("id", add("pois", q, poi(q, new JSONObject().put("_id", newId()))).optString("_id")));
        ops.put("getPoisLight", q -> {
            double lat = dbl(q.body, "latitude"), lon = dbl(q.body, "longitude"), radius = dbl(q.body, "radius");
            return ok().put("resp", new JSONArray(where(all("pois", q), p -> radius <= 0 || distance(lat, lon,
                    p.optJSONObject("coords").optDouble("lat"), p.optJSONObject("coords").optDouble("lon")) <= radius)));
        });
        ops.put("getPoiDetails", q -> {
            JSONObject p = find("pois", q, "_id", q.s("poi"));
            return ok().put("details", p != null ? p : get("clientPois", q, "_id", q.s("poi")));
        });
        ops.put("setPoiComment", q -> ok().put("id", add("poiMsgs", q, new JSONObject().put("id", newId()).put("poi", q.s("poi"))
                .put("message", q.s("comment")).put("comment", q.s("comment")).put("image", q.s("img")).put("imei", q.imei)
                .put("identifier", name(q)).put("ts", now())).optString("id")));
        ops.put("poiMsgHistoryLight", q -> ok().put("resp", new JSONArray(where(all("poiMsgs", q),
                m -> m.optString("poi").equals(q.s("poi"))))));
        ops.put("poiMsgDetails", q -> ok().put("details", get("poiMsgs", q, "id", q.s("poimsg"))));

        // Messages with the platform (platformMsgs of this device, media for audio and photos), group chats (their
        // messages in "msgs"; a "locked" one is read-only).
        ops.put("getGroupChats", list("groupChats", "groupChats"));
        ops.put("getGroupChatMessages", q -> {
            JSONObject g = get("groupChats", q, "id", q.s("groupId"));
            return ok().put("msgs", msgs(g)).put("locked", g.optBoolean("locked"));
        });
        ops.put("sendGroupChatMsg", done(q -> msgs(get("groupChats", q, "id", q.s("groupId"))).put(new JSONObject().put("text", q.s("text"))
                .put("fromId", q.imei).put("from", name(q)).put("ts", now()))));
        ops.put("getPlatformMessages", q -> ok().put("msgs", new JSONArray(sorted(mine("platformMsgs", q), "ts"))));
        ops.put("sendPlatformMsg", done(q -> message(q, "text").put("text", q.s("text"))));
        ops.put("sendPlatformAudio", q -> {
            String id = add("media", q, new JSONObject().put("id", newId()).put("type", "audio").put("content", q.s("audio"))).optString("id");
            message(q, "audio").put("audioId", id);
            return ok().put("audioId", id);
        });
        ops.put("getAudio", q -> ok().put("content", get("media", q, "id", q.s("audioId")).optString("content")));
        ops.put("getPhoto", q -> ok().put("content", get("media", q, "id", q.s("photoID")).optString("content")));

        // Forums (their messages in "msgs").
        ops.put("getForums", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject f : all("forums", q)) a.put(copy(f).put("numMsgs", msgs(f).length()));
            return ok().put("forums", a);
        });
        ops.put("getForumData", q -> {
            JSONObject f = get("forums", q, "id", q.s("forumID"));
            msgs(f);
            JSONObject tags = f.optJSONObject("dataTags");
            return ok().put("data", f).put("dataTags", tags != null ? tags : new JSONObject());
        });
        ops.put("sendForumMsg", done(q -> {
            JSONObject f = get("forums", q, "id", q.s("forumID"));
            long ts = now();
            msgs(f).put(new JSONObject().put("text", q.s("text")).put("fromId", q.imei).put("from", name(q)).put("ts", ts));
            f.put("updateTs", ts);
        }));

        // Forms (forms) and the filled ones (histForms, written by the form renderer's save).
        ops.put("getForms", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject f : all("forms", q)) a.put(copy(f).put("survey", f.optBoolean("survey")));
            return ok().put("forms", a);
        });
        ops.put("getHistForms", q -> ok().put("forms", new JSONArray(where(all("histForms", q), h -> in(h.optLong("ts"), q.body, "from", "to")
                && (q.s("idForm").isEmpty() || h.optString("formId").equals(q.s("idForm")))))));

        // Itineraries of this device, one per date: clientIds and, per id, its visit.
        ops.put("getItineraries", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject it : sorted(mine("itineraries", q), "date"))
                if (in(it.optLong("date"), q.body, "from", "to")) a.put(new JSONObject().put("_id", it.optString("_id")).put("date", it.optInt("date")));
            return ok().put("data", a);
        });
        ops.put("getItineraryDetails", q -> ok().put("data", places(q)).put("date", q.body.optInt("itineraryDate")));
        ops.put("getItineraryVisitDetails", q -> ok().put("data", places(q)));
        ops.put("saveItinerary", done(q -> itinerary(q, true).put("clientIds", array(q.body.opt("clientIds")))));
        ops.put("saveItineraryVisit", done(q -> {
            JSONObject it = itinerary(q, true), v = q.body.optJSONObject("visits");
            if (q.body.has("clientIds")) it.put("clientIds", array(q.body.opt("clientIds")));
            if (v != null) for (String id : keys(v)) visits(it).put(id, v.opt(id));
        }));
        ops.put("saveVisitDetails", done(q -> {
            JSONObject it = itinerary(q, true);
            String id = placeId(q);
            if (id.isEmpty()) throw new Refused(ERROR);
            if (!contains(it.optJSONArray("clientIds"), id)) it.put("clientIds", array(it.opt("clientIds")).put(id));
            visits(it).put(id, q.body.opt("visit"));
        }));
        ops.put("getVisitDetails", q -> {
            JSONObject it = itinerary(q, false), data = new JSONObject();
            if (it != null && visits(it).has(placeId(q))) data.put("visit", visits(it).opt(placeId(q)));
            return ok().put("data", data);
        });
        ops.put("getVisits", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject it : sorted(all("itineraries", q), "date")) {
                Object v = visits(it).opt(q.s("clientId"));
                int d = it.optInt("date");
                // The day as "dd-MM-yyyy", the form ListVisitActivity shows and hands on through Utils.getFormatWSDate.
                if (v != null) a.put(new JSONObject().put("date", String.format("%02d-%02d-%04d", d % 100, d / 100 % 100, d / 10000))
                        .put("visit", v));
            }
            return ok().put("data", a);
        });

        // Jobs (tasks) of this device.
        ops.put("getJobs", q -> ok().put("jobs", new JSONArray(q.s("jobId").isEmpty() ? mine("jobs", q)
                : List.of(get("jobs", q, "_id", q.s("jobId"))))));
        ops.put("getJobsByClient", q -> ok().put("jobs", new JSONArray(where(all("jobs", q), j -> (j.optInt("status") == 4
                || j.optInt("status") == 5) && sub(j, "contact").optString("client").equals(q.s("idClient"))))));
        ops.put("getLightTasks", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject j : mine("jobs", q))
                if (in(j.optLong("ts"), q.body, "from", "to")) a.put(new JSONObject().put("hour", j.optString("ts")).put("status", j.optInt("status")));
            return ok().put("jobs", a);
        });
        ops.put("newTask", q -> {
            JSONObject b = q.body, contact = new JSONObject().put("name", q.s("name")).put("phone", q.s("phone"));
            put(contact, "client", b, "client");
            JSONObject job = new JSONObject().put("_id", newId()).put("imei", q.imei).put("status", 0).put("ts", b.optLong("date"))
                    .put("initialTerm", b.optLong("date")).put("description", q.s("description")).put("jobNoTime", b.optBoolean("noTime"))
                    .put("contact", contact).put("location", new JSONObject().put("address", q.s("address")).put("coordinates",
                            new JSONObject().put("lat", dbl(b, "latitude")).put("lon", dbl(b, "longitude"))));
            put(job, "ref", b, "ref");
            put(job, "clientRef", b, "clientRef");
            return ok().put("id", add("jobs", q, job).optString("_id"));
        });
        ops.put("manageJob", q -> {
            JSONObject job = get("jobs", q, "_id", q.s("jobId"));
            if (!q.body.has("status")) throw new Refused(ERROR);
            int status = q.body.optInt("status");
            fields(q.body, job.put("status", status), "finishType", "cause", "comment", "day", "distance");
            job.put("statusTs", q.body.optLong("ts", now()));
            // Closing a job that carries a form hands the form over to be filled.
            return status == 5 && !job.optString("formId").isEmpty() ? fields(job, ok(), "formId", "formIsSurvey", "denyFormPhoto") : ok();
        });
        // A job's chat (jobMsgs, one record per message).
        ops.put("getJobMessages", q -> {
            String id = get("jobs", q, "_id", q.s("jobId")).optString("_id");
            return ok().put("msgs", new JSONArray(sorted(where(all("jobMsgs", q), m -> m.optString("jobId").equals(id)), "ts")));
        });
        ops.put("sendJobMsg", done(q -> add("jobMsgs", q, new JSONObject().put("jobId", get("jobs", q, "_id", q.s("jobId")).optString("_id"))
                .put("text", q.s("text")).put("fromId", q.imei).put("from", name(q)).put("ts", now()))));

        // Opportunities (histCrms) and products: the CRM products on mobileController ("data"), the
        // order products (tpProducts) on tpController ("resp").
        ops.put("getProducts", q -> q.path.contains("tpController") ? ok().put("resp", new JSONArray(all("tpProducts", q)))
                : ok().put("data", new JSONArray(all("products", q))));
        ops.put("getHistCrms", q -> ok().put("data", new JSONArray(where(all("histCrms", q), h -> h.optString("client_id").equals(q.s("clientId"))))));
        ops.put("getAllHistCrms", q -> ok().put("data", new JSONArray(where(all("histCrms", q), h -> {
            JSONArray states = q.body.optJSONArray("oppStates"), products = q.body.optJSONArray("products");
            String by = q.s("filterByDate");
            // Without dates (from and to 0) the search filters by state and product only.
            return (by.isEmpty() || q.body.optLong("to") == 0 || in(sub(h, by.replace(".ts", "")).optLong("ts"), q.body, "from", "to"))
                    && (states == null || states.length() == 0 || contains(states, h.optString("status")))
                    && (products == null || products.length() == 0 || contains(products, h.optString("product_id")));
        }))));
        ops.put("getHistCrm", q -> ok().put("details", get("histCrms", q, "_id", q.s("opId"))));
        ops.put("saveHistCrm", q -> ok().put("id", add("histCrms", q, crm(q, newCrm(q), q.s("productId"), q.s("productName"))).optString("_id")));
        ops.put("saveHistCrmArr", done(q -> {
            JSONArray ids = array(q.body.opt("productId")), names = array(q.body.opt("productName"));
            if (ids.length() == 0) throw new Refused(ERROR);
            for (int i = 0; i < ids.length(); i++) add("histCrms", q, crm(q, newCrm(q), ids.optString(i), names.optString(i)));
        }));
        ops.put("updateHistCrm", done(q -> crm(q, get("histCrms", q, "_id", q.s("opId")), q.s("productId"), q.s("productName"))));

        // Orders (tpController).
        ops.put("getOrders", list("resp", "orders"));
        ops.put("setOrder", done(q -> {
            JSONObject o = find("orders", q, "ref", q.s("ref"));
            fields(q.body, o != null ? o : add("orders", q, new JSONObject()), "ref", "status", "createdTs", "deliveryTs", "clientId",
                    "clientName", "contact", "observations", "price", "deviceName", "products").put("imei", q.imei);
        }));

        // Time-off requests (requests: state 1 pending, 2 accepted, 3 rejected), incidences, the calendar.
        ops.put("applyRequest", q -> {
            JSONObject b = q.body, noReport = fields(b, new JSONObject(), "from", "to", "fullDay");
            JSONObject r = new JSONObject().put("id", newId()).put("imei", q.imei).put("name", q.s("identifier")).put("day", b.optInt("day"))
                    .put("type", b.optInt("type")).put("text", q.s("text")).put("detail", q.s("description")).put("state", 1).put("ts", now());
            if (noReport.length() > 0) r.put("noReport", noReport);
            put(r, "adjustedTime", b, "adjustedTime");
            return ok().put("id", add("requests", q, r).optString("id"));
        });
        // updateRequest also resolves the device's own incidence that it names (ResolveIncidenceActivity).
        ops.put("updateRequest", done(q -> {
            JSONObject r = find("requests", q, "id", q.s("req"));
            r = r != null ? r.put("detail", q.s("description"))
                    : get("incidences", q, "id", q.s("req")).put("resolved", true).put("comment", q.s("description"));
            put(r, "adjustedTime", q.body, "adjustedTime");
        }));
        ops.put("getRequests", q -> ok().put("requests", new JSONArray(where(all("requests", q), r -> r.optInt("state") == 1))));
        ops.put("acceptRequest", done(q -> get("requests", q, "id", q.s("requestId")).put("state", 2)));
        ops.put("rejectRequest", done(q -> get("requests", q, "id", q.s("requestId")).put("state", 3)));
        ops.put("getIncidences", q -> ok().put("incidences", new JSONArray(where(all("incidences", q), i -> !i.has("managed")))));
        ops.put("manageIncidence", done(q -> get("incidences", q, "id", q.s("incidId"))
                .put("managed", q.body.optBoolean("fault") ? "fault" : "closed")));
        ops.put("getInfo", this::info);

        // The workday: every event is kept (workday) and sets the device's state in its asset record.
        for (String op : new String[]{"workdayStart", "workdayPause", "workdayResume", "workdayStop", "whatActivity", "setAbsent"})
            ops.put(op, done(q -> {
                add("workday", q, copy(q.body).put("ts", now()));
                state(q);
            }));
        ops.put("getDashboard", q -> {
            List<JSONObject> team = all("assets", q);
            JSONObject status = new JSONObject();
            for (String st : new String[]{"office", "homeoffice", "holiday", "sick", "permission"})
                status.put(st, where(team, a -> a.optString("state").equals(st)).size());
            JSONObject config = q.licence.optJSONObject("config");
            return ok().put("statistics", config != null && config.optBoolean("statistics")).put("timeControl", new JSONObject()
                    .put("status", status).put("percent", percent(team)).put("incidences", where(all("incidences", q), i -> !i.has("managed")).size())
                    .put("requests", where(all("requests", q), r -> r.optInt("state") == 1).size()));
        });
        ops.put("getDashboardDetail", q -> {
            JSONArray situation = new JSONArray(), timeControl = new JSONArray();
            Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject a : all("assets", q)) {
                if (a.has("name")) situation.put(new JSONObject().put("name", a.optString("name")).put("state", a.optString("state")));
                groups.computeIfAbsent(a.optString("group"), g -> new ArrayList<>()).add(a);
            }
            groups.forEach((g, team) -> timeControl.put(new JSONObject().put("group", g).put("percent", percent(team))));
            return ok().put("situation", situation).put("timeControl", timeControl);
        });
        // Today's agenda of this device: its jobs dated today and the places of today's itinerary.
        ops.put("getDiary", q -> {
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
            String today = day.format(new java.util.Date());
            JSONArray tasks = new JSONArray(), visits = new JSONArray();
            for (JSONObject j : mine("jobs", q))
                if (day.format(new java.util.Date(j.optLong("ts") * 1000)).equals(today)) tasks.put(new JSONObject().put("_id", j.optString("_id"))
                        .put("ref", j.optString("ref")).put("status", j.optInt("status")).put("hour", j.optLong("ts")));
            JSONObject it = one(where(mine("itineraries", q), i -> i.optString("date").equals(today)), null);
            JSONArray ids = it == null ? new JSONArray() : array(it.opt("clientIds"));
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                JSONObject place = find("clientPois", q, "_id", id), v = visits(it).optJSONObject(id);
                if (place == null) place = find("clients", q, "_id", id);
                JSONObject e = new JSONObject().put("idClient", id).put("nameClient", place != null
                        ? sub(place, "properties").optString("name") : v != null ? v.optString("poiName") : "");
                if (v != null) fields(v, e, "hour", "present");
                visits.put(e);
            }
            return ok().put("tasks", tasks).put("visits", visits);
        });
        // The CRM statistics kept for this device ({name, Q, G}).
        ops.put("getStats", q -> ok().put("stats", new JSONArray(mine("stats", q))));
        ops.put("getThirdRoutes", q -> ok().put("clients", new JSONArray(where(all("routes", q), r ->
                (!q.body.has("prior") || r.optInt("Prior") == q.body.optInt("prior"))
                        && (q.body.optBoolean("visited") == q.body.optBoolean("noVisited") || r.has("attenddate") == q.body.optBoolean("visited"))))));
    }

    private static Op done(Act a) {
        return q -> {
            a.run(q);
            return ok();
        };
    }

    /** A handler that answers all of one kind's records of the licence under key. */
    private Op list(String key, String kind) {
        return q -> ok().put(key, new JSONArray(all(kind, q)));
    }

    /** Answers one op post. */
    JSONObject answer(String path, JSONObject body, boolean multipart) {
        Req q = new Req(path, body, multipart);
        try {
            Op op = ops.get(q.op);
            if (op == null) throw new Refused(ERROR);
            if (op == refuse || ("signIn".equals(q.op) && q.serial.isEmpty())) throw new Refused(LICENCE_REFUSED);
            q.licence = licence(q.serial, q.imei);
            JSONObject out = op.run(q);
            return out.has("code") ? out : out.put("code", "0");
        } catch (Refused r) {
            return r.answer;
        } catch (Exception e) {
            return new Refused(ERROR).answer;
        }
    }

    /** The seeded licence that the request names (and its device, where the licence lists one). */
    JSONObject licence(String serial, String imei) {
        for (JSONObject l : s.kind("licenses"))
            if (!serial.isEmpty() && l.optString("serial").equals(serial) && (!l.has("imei") || l.optString("imei").equals(imei))) return l;
        throw new Refused(LICENCE_REFUSED);
    }

    // ----- Uploads, the form renderer and the voice-check service -----

    /** uploadJobFile: every file part is kept in "files". */
    JSONObject upload(JSONObject parts) {
        JSONObject out = ok();
        for (String name : keys(parts)) {
            JSONObject file = parts.optJSONObject(name);
            if (file != null) s.kind("files").add(copy(file).put("id", newId()).put("field", name).put("ts", now()));
        }
        return out;
    }

    /**
     * /form/file: a form's photo (JSON), kept in "formFiles" with the histFormId it belongs to, which the
     * answer carries (a new one for the first photo); a multipart upload is kept as it came.
     */
    JSONObject formFile(JSONObject body, boolean multipart) {
        JSONObject file = copy(body).put("ts", now());
        if (!multipart) file.put("histFormId", histForm(body).optString("id"));
        s.kind("formFiles").add(file);
        return multipart ? ok() : ok().put("histFormId", file.optString("histFormId"));
    }

    /** /form_renderer/save: a filled form becomes (or completes) a histForms record. */
    JSONObject formSave(JSONObject body) {
        JSONObject h = histForm(body), form = findAny("forms", "id", body.optString("formId"));
        fields(body, h, "formId", "title", "answers", "clientId", "jobId", "lat", "lon", "hasTicket");
        if (form != null) fields(form, h, "title", "survey", "denyFormPhoto");
        JSONObject asset = findAny("assets", "imei", body.optString("imei")), place = findAny("clients", "_id", body.optString("clientId"));
        if (place == null) place = findAny("clientPois", "_id", body.optString("clientId"));
        if (place != null) h.put("poiName", sub(place, "properties").optString("name"));
        if (asset != null) h.put("userName", asset.optString("name"));
        int counter = 0;
        for (JSONObject other : s.kind("histForms")) if (other.optString("formId").equals(h.optString("formId"))) counter++;
        h.put("complete", true).put("lastTs", now()).put("by", body.optString("imei")).put("counter", String.valueOf(counter));
        return ok().put("histFormId", h.optString("id"));
    }

    private JSONObject histForm(JSONObject body) {
        String id = body.optString("histFormId");
        JSONObject h = id.isEmpty() || "false".equals(id) ? null : findAny("histForms", "id", id);
        if (h == null) {
            h = new JSONObject().put("id", id.isEmpty() || "false".equals(id) ? newId() : id).put("ts", now()).put("complete", false);
            put(h, "formId", body, "formId");
            if (!body.optString("license").isEmpty()) h.put("serial", body.optString("license"));
            s.kind("histForms").add(h);
        }
        return h;
    }

    /** The form renderer's page: the form's fields (or "answer"), sent to the app's Android.process and posted to /form_renderer/save on submit. */
    String formPage(String path, Map<String, String> query, String licence, String imei) {
        JSONObject hist = path.endsWith("_edit") ? findAny("histForms", "id", query.getOrDefault("histFormId", "")) : null;
        JSONObject form = findAny("forms", "id", hist != null ? hist.optString("formId") : query.getOrDefault("formId", ""));
        if (form == null) return null;
        JSONObject answers = hist != null && hist.optJSONObject("answers") != null ? hist.optJSONObject("answers") : new JSONObject();
        JSONArray fields = form.optJSONArray("fields") != null ? form.optJSONArray("fields")
                : new JSONArray().put(new JSONObject().put("id", "answer").put("label", form.optString("title")));
        JSONObject base = new JSONObject().put("formId", form.optString("id")).put("title", form.optString("title"))
                .put("license", licence).put("imei", imei).put("histFormId", hist != null ? hist.optString("id") : "false");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(form.optString("title"))).append("</title></head><body><h1>").append(esc(form.optString("title")))
                .append("</h1><form id=\"form\" onsubmit=\"return send()\">");
        for (int i = 0; i < fields.length(); i++) {
            String id = fields.optJSONObject(i).optString("id");
            html.append("<p><label>").append(esc(fields.optJSONObject(i).optString("label", id))).append(" <input name=\"").append(esc(id))
                    .append("\" value=\"").append(esc(answers.optString(id))).append("\"></label></p>");
        }
        return html.append("<button type=\"submit\">Enviar</button></form><script>function send(){var f=")
                .append(base.toString().replace("</", "<\\/"))
                .append(",e=document.getElementById('form').elements,a={};for(var i=0;i<e.length;i++)if(e[i].name)a[e[i].name]=e[i].value;")
                .append("f.answers=a;f.ts=Math.floor(Date.now()/1000);var j=JSON.stringify(f);if(window.Android)Android.process(j);")
                .append("var r=new XMLHttpRequest();r.open('POST','/form_renderer/save');r.setRequestHeader('Content-Type','application/json');r.send(j);return false;}")
                .append("</script></body></html>").toString();
    }

    /** The clock-in portal: a plain page for the licence and user that the app's headers carry. */
    String portalPage(String licence, String user) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Fichaje</title></head><body><h1>Fichaje</h1><p>"
                + esc(user) + "</p><p>" + esc(licence) + "</p></body></html>";
    }

    /** The voice-check service (train, verify, identify, clear, query, list), keeping who is enrolled in "voice". */
    JSONObject voice(String call, JSONObject b) {
        JSONObject out = new JSONObject();
        if (b.optString("login").isEmpty() || b.optString("password").isEmpty() || b.optString("engine").isEmpty())
            return out.put("result", "error").put("reason", "credentials");
        List<JSONObject> enrolled = where(s.kind("voice"), v -> v.optString("engine").equals(b.optString("engine")));
        JSONObject me = one(where(enrolled, v -> v.optString("id").equals(b.optString("id"))), null);
        JSONArray ids = new JSONArray();
        switch (call) {
            case "train":
                if (b.optString("utterance").isEmpty() || b.optString("id").isEmpty()) return out.put("result", "error").put("reason", "utterance");
                if (me != null) s.kind("voice").remove(me);
                s.kind("voice").add(fields(b, new JSONObject(), "engine", "id", "transcript"));
                return out.put("result", "ok");
            case "verify":
                if (me == null) return out.put("result", "reject").put("reason", "not enrolled");
                return me.optString("transcript").equalsIgnoreCase(b.optString("transcript")) && !b.optString("utterance").isEmpty()
                        ? out.put("result", "accept") : out.put("result", "reject").put("reason", "transcript");
            case "identify":
                for (JSONObject v : enrolled) if (contains(b.optJSONArray("idList"), v.optString("id"))) ids.put(v.optString("id"));
                return out.put("result", "ok").put("ids", ids);
            case "clear":
                if (me == null) return out.put("result", "error").put("reason", "not enrolled");
                s.kind("voice").remove(me);
                return out.put("result", "ok");
            case "query":
                return out.put("result", "ok").put("enrolled", me != null);
            default:
                for (JSONObject v : enrolled) ids.put(v.optString("id"));
                return out.put("result", "ok").put("ids", ids);
        }
    }

    // ----- Shapes the callers parse -----

    /** A client as getClients and getClientDetails give it, from newClient/updateClient fields (Ion multipart or JSON). */
    private JSONObject client(Req q, JSONObject c) {
        JSONObject b = q.body, ef = c.optJSONObject("extrafields") != null ? c.optJSONObject("extrafields") : new JSONObject();
        for (JSONObject def : all("clientExtraFields", q)) {
            String id = def.optString("_id", def.optString("id"));
            JSONObject f = ef.optJSONObject(id) != null ? ef.optJSONObject(id) : copy(def);
            Object v = b.opt("extrafield-" + id);
            if ("removeMe".equals(v)) f.remove("value");
            else if (v instanceof JSONObject) {
                JSONObject file = copy((JSONObject) v).put("id", newId()).put("serial", q.serial);
                s.kind("files").add(file);
                f.put("value", file.optString("filename")).put("fileId", file.optString("id"));
            } else if (v != null) f.put("value", v.toString());
            if (q.multipart && def.optBoolean("isRequired") && f.optString("value").isEmpty())
                throw new Refused("WS_ExtraField_Not_Informed", def.optString("name"));
            ef.put(id, f);
        }
        JSONObject p = obj(c, "properties"), geo = obj(c, "geo"), coords = obj(geo, "coords");
        put(p, "name", b, "name");
        put(p, "description", b, "description");
        put(p, "tlf", b, "phone", "tlf");
        put(p, "mail", b, "mail");
        put(c, "ref", b, "ref");
        put(c, "if", b, "if");
        put(obj(p, "show"), "color", b, "color");
        put(obj(p, "address"), "address", b, "address");
        if (b.has("contacts")) p.put("contacts", array(b.opt("contacts")));
        if (b.has("groups")) c.put("groups", array(b.opt("groups")));
        if (b.has("lat") || !coords.has("lat")) coords.put("lat", dbl(b, "lat")).put("lon", dbl(b, "lon"));
        if (b.has("radius")) geo.put("radius", b.optInt("radius"));
        image(c, b);
        return ef.length() > 0 ? c.put("extrafields", ef) : c;
    }

    /** A point (pois, clientPois) as getPoisLight, getClientPois and getPoiDetails give it. */
    private JSONObject poi(Req q, JSONObject m) {
        JSONObject b = q.body, p = obj(m, "properties"), coords = obj(m, "coords");
        put(p, "name", b, "name");
        put(p, "description", b, "description");
        put(p, "tlf", b, "phone", "tlf");
        put(p, "mail", b, "mail");
        put(p, "color", b, "color");
        put(p, "address", b, "address");
        put(p, "radius", b, "radius");
        put(m, "ref", b, "ref");
        if (b.has("contacts")) p.put("contacts", array(b.opt("contacts")));
        if (b.has("layer")) m.put("layer", array(b.opt("layer")));
        String lat = b.has("latitude") ? "latitude" : "lat", lon = b.has("longitude") ? "longitude" : "lon";
        if (b.has(lat) || !coords.has("lat")) coords.put("lat", dbl(b, lat)).put("lon", dbl(b, lon));
        image(m, b);
        return m;
    }

    private JSONObject newCrm(Req q) {
        JSONObject c = find("clients", q, "_id", q.s("clientId"));
        // Named by a code, "OP" and seven digits, which HistOportunitiesActivity reads back from the name.
        return new JSONObject().put("_id", newId()).put("client_id", q.s("clientId")).put("imei", q.imei)
                .put("name", String.format("OP%07d", s.kind("histCrms").size() + 1))
                .put("clientName", c == null ? "" : sub(c, "properties").optString("name"));
    }

    /** An opportunity: its latest state in "last", when it was made in "created". */
    private JSONObject crm(Req q, JSONObject h, String productId, String productName) {
        JSONObject b = q.body, where = new JSONObject().put("coordinates", new JSONObject().put("lat", dbl(b, "lat")).put("lon", dbl(b, "lon")));
        JSONObject last = fields(b, new JSONObject(), "price", "quantity", "total", "status", "responsable", "area", "comment", "next_ts");
        last.put("q", b.opt("quantity")).put("productName", productName).put("product_id", productId).put("ts", now()).put("created", where);
        if (!h.has("created")) h.put("created", copy(where).put("ts", now()));
        fields(b, h, "status", "assessment", "success_rate", "date");
        return h.put("last", last).put("productName", productName).put("product_id", productId);
    }

    /** The places of the itinerary that the request's date names, in the shape its callers read. */
    private JSONArray places(Req q) {
        JSONArray out = new JSONArray();
        JSONObject it = itinerary(q, false);
        if (it == null) return out;
        JSONArray ids = array(it.opt("clientIds"));
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject src = find("clientPois", q, "_id", id);
            if (src == null) src = find("pois", q, "_id", id);
            if (src == null) src = find("clients", q, "_id", id);
            if (src == null) continue;
            JSONObject sp = sub(src, "properties"), coords = src.has("coords") ? sub(src, "coords") : sub(sub(src, "geo"), "coords");
            JSONObject e = new JSONObject().put("_id", id).put("coords", coords).put("properties", new JSONObject().put("name", sp.optString("name"))
                    .put("description", sp.optString("description")).put("color", sp.has("color") ? sp.optString("color") : sub(sp, "show").optString("color")));
            put(e, "ref", src, "ref");
            put(e, "visits", visits(it), id);
            out.put(e);
        }
        return out;
    }

    private JSONObject itinerary(Req q, boolean create) {
        int date = q.body.optInt("itineraryDate");
        JSONObject it = one(where(mine("itineraries", q), i -> i.optInt("date") == date), null);
        return it != null || !create ? it : add("itineraries", q, new JSONObject().put("_id", newId()).put("date", date).put("imei", q.imei)
                .put("clientIds", new JSONArray()).put("visits", new JSONObject()));
    }

    private static String placeId(Req q) {
        return q.s("poisId").isEmpty() ? q.s("clientId") : q.s("poisId");
    }

    private JSONObject info(Req q) {
        int year = q.body.optInt("year"), from = day(q.s("from"), year * 10000 + 101), to = day(q.s("to"), year * 10000 + 1231);
        JSONArray requests = new JSONArray(), incidences = new JSONArray(), pauses = new JSONArray();
        for (JSONObject r : sorted(mine("requests", q), "day")) if (r.optInt("day") >= from && r.optInt("day") <= to) requests.put(r);
        for (JSONObject i : sorted(mine("incidences", q), "ts"))
            if (!i.has("managed") && !i.has("resolved") && day(i.optLong("ts")) >= from && day(i.optLong("ts")) <= to) incidences.put(i);
        // Worked seconds: from each start or resume to the next pause or stop, within the days asked;
        // one day also gets its clock records (first start, last stop and each pause's length and reason).
        long open = -1, worked = 0;
        JSONObject workday = new JSONObject(), pause = null;
        for (JSONObject e : sorted(mine("workday", q), "ts")) {
            int d = day(e.optLong("ts"));
            if (d < from || d > to) continue;
            String op = e.optString("op");
            if (op.equals("workdayStart") && !workday.has("start")) workday.put("start", e.optLong("ts"));
            if (op.equals("workdayStop")) workday.put("stop", e.optLong("ts"));
            if (op.equals("workdayPause")) pause = e;
            // Each pause with the reason and text the app gave it.
            if (op.equals("workdayResume") && pause != null)
                pauses.put(fields(pause, new JSONObject().put("duration", e.optLong("ts") - pause.optLong("ts")), "reason", "text"));
            if ((op.equals("workdayStart") || op.equals("workdayResume")) && open < 0) open = e.optLong("ts");
            if ((op.equals("workdayPause") || op.equals("workdayStop")) && open >= 0) {
                worked += e.optLong("ts") - open;
                open = -1;
            }
        }
        JSONObject out = ok().put("time", new JSONObject().put("worked", (int) worked)).put("requests", requests).put("incidences", incidences);
        if (from == to && workday.length() > 0) out.put("workday", workday.put("pauses", pauses));
        JSONObject asset = asset(q);
        if (asset.has("holidays") || q.licence.has("holidays"))
            out.put("holidays", asset.has("holidays") ? asset.optInt("holidays") : q.licence.optInt("holidays"));
        return out;
    }

    /** The yyyyMMdd day of a time in seconds. */
    private static int day(long ts) {
        return Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(ts * 1000)));
    }

    /** A yyyyMMdd day from "2024-05-31", "20240531" or "31/05/2024"; the default when it is none of these. */
    private static int day(String s, int otherwise) {
        String[] n = s.split("\\D+");
        if (n.length == 3 && n[0].length() == 4) return Integer.parseInt(n[0]) * 10000 + Integer.parseInt(n[1]) * 100 + Integer.parseInt(n[2]);
        if (n.length == 3 && n[2].length() == 4) return Integer.parseInt(n[2]) * 10000 + Integer.parseInt(n[1]) * 100 + Integer.parseInt(n[0]);
        return s.matches("\\d{8}") ? Integer.parseInt(s) : otherwise;
    }

    /** The device's state for the team views: its workday option while working, the absence, or none. */
    private void state(Req q) {
        JSONObject a = asset(q), wdp = q.body.optJSONObject("wdp");
        String option = wdp != null && !wdp.optString("id").isEmpty() ? wdp.optString("id") : a.optString("work", "office");
        switch (q.op) {
            case "workdayStart":
            case "whatActivity":
                a.put("work", option).put("state", option);
                break;
            case "workdayResume":
                a.put("state", option);
                break;
            case "workdayPause":
                a.put("state", "pause");
                break;
            case "workdayStop":
                a.put("state", "");
                break;
            default:
                a.put("state", q.body.optBoolean("value") ? (q.s("reason").isEmpty() ? "absent" : q.s("reason")) : "");
        }
    }

    private static int percent(List<JSONObject> team) {
        int working = 0;
        for (JSONObject a : team) if (List.of(WORK).contains(a.optString("state"))) working++;
        return team.isEmpty() ? 0 : working * 100 / team.size();
    }

    private JSONObject message(Req q, String type) {
        return add("platformMsgs", q, new JSONObject().put("imei", q.imei).put("fromId", q.imei).put("from", name(q))
                .put("ts", now()).put("type", type).put("read", false));
    }

    private static JSONArray msgs(JSONObject forum) {
        if (forum.optJSONArray("msgs") == null) forum.put("msgs", new JSONArray());
        return forum.optJSONArray("msgs");
    }

    private static JSONObject visits(JSONObject itinerary) {
        return obj(itinerary, "visits");
    }

    private static void dropLayer(JSONObject poi, String layer) {
        JSONArray layers = poi.optJSONArray("layer");
        for (int i = layers == null ? -1 : layers.length() - 1; i >= 0; i--) if (layers.optString(i).equals(layer)) layers.remove(i);
    }

    /** The picture as sent (Base64 text, or a file part's content); "deletePhoto" removes it. */
    private static void image(JSONObject to, JSONObject b) {
        String image = b.optJSONObject("image") != null ? b.optJSONObject("image").optString("content") : b.isNull("image") ? "" : b.optString("image");
        if ("deletePhoto".equals(image)) to.remove("image");
        else if (!image.isEmpty()) to.put("image", image);
    }

    // ----- The store -----

    /** Records of the request's licence. */
    private List<JSONObject> all(String kind, Req q) {
        return where(s.kind(kind), r -> !r.has("serial") || r.optString("serial").equals(q.serial));
    }

    /** Records of the request's licence and device. */
    private List<JSONObject> mine(String kind, Req q) {
        return where(all(kind, q), r -> !r.has("imei") || r.optString("imei").equals(q.imei));
    }

    private JSONObject find(String kind, Req q, String key, String id) {
        return id.isEmpty() ? null : one(where(all(kind, q), r -> r.optString(key).equals(id)), null);
    }

    private JSONObject findAny(String kind, String key, String id) {
        return id.isEmpty() ? null : one(where(s.kind(kind), r -> r.optString(key).equals(id)), null);
    }

    /** The record that the request names, or the refusal a missing record gets. */
    private JSONObject get(String kind, Req q, String key, String id) {
        return one(id.isEmpty() ? List.of() : where(all(kind, q), r -> r.optString(key).equals(id)));
    }

    private JSONObject add(String kind, Req q, JSONObject r) {
        if (!r.has("serial")) r.put("serial", q.serial);
        s.kind(kind).add(r);
        return r;
    }

    private JSONObject upsert(String kind, Req q, String key, String id) {
        JSONObject r = one(where(all(kind, q), x -> x.optString(key).equals(id)), null);
        return r != null ? r : add(kind, q, new JSONObject().put(key, id));
    }

    private JSONObject asset(Req q) {
        return upsert("assets", q, "imei", q.imei);
    }

    private String name(Req q) {
        return asset(q).optString("name", q.imei);
    }

    private void replace(String kind, JSONObject old, JSONObject now) {
        List<JSONObject> list = s.kind(kind);
        list.set(list.indexOf(old), now);
    }

    private JSONObject remove(String kind, JSONObject r) {
        s.kind(kind).remove(r);
        return ok();
    }

    private String newId() {
        return String.format("%08x%016x", now(), ++seq);
    }

    // ----- JSON helpers -----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject ok() {
        return new JSONObject().put("code", "0");
    }

    private static List<JSONObject> where(Collection<JSONObject> records, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) if (p.test(r)) out.add(r);
        return out;
    }

    private static List<JSONObject> sorted(List<JSONObject> records, String key) {
        records.sort(Comparator.comparingLong(r -> r.optLong(key)));
        return records;
    }

    private static JSONObject one(List<JSONObject> records) {
        if (records.isEmpty()) throw new Refused(ERROR);
        return records.get(0);
    }

    private static JSONObject one(List<JSONObject> records, JSONObject otherwise) {
        return records.isEmpty() ? otherwise : records.get(0);
    }

    /** Copies the keys that {@code from} holds into {@code to}. */
    static JSONObject fields(JSONObject from, JSONObject to, String... keys) {
        for (String k : keys) if (from != null && from.has(k)) to.put(k, from.opt(k));
        return to;
    }

    /** Puts under {@code key} the first of {@code from}'s keys that it holds. */
    private static void put(JSONObject to, String key, JSONObject from, String... keys) {
        for (String k : keys.length == 0 ? new String[]{key} : keys)
            if (from.has(k) && !from.isNull(k)) {
                to.put(key, from.opt(k));
                return;
            }
    }

    /** The child object under key, made when missing. */
    private static JSONObject obj(JSONObject parent, String key) {
        if (parent.optJSONObject(key) == null) parent.put(key, new JSONObject());
        return parent.optJSONObject(key);
    }

    /** The child object under key, or an empty one, without changing the parent. */
    private static JSONObject sub(JSONObject parent, String key) {
        return parent.optJSONObject(key) != null ? parent.optJSONObject(key) : new JSONObject();
    }

    static JSONObject copy(JSONObject o) {
        return o == null ? new JSONObject() : new JSONObject(o.toString());
    }

    /** A JSON array from an array, a JSON text of one (as multipart fields carry it) or nothing. */
    private static JSONArray array(Object v) {
        if (v instanceof JSONArray) return (JSONArray) v;
        try {
            return new JSONArray(v == null || v == JSONObject.NULL ? "[]" : v.toString());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static JSONArray values(JSONObject o) {
        JSONArray a = new JSONArray();
        if (o != null) for (String k : keys(o)) a.put(o.opt(k));
        return a;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    /** Whether value lies between the request's bounds (each optional). */
    private static boolean in(long value, JSONObject b, String from, String to) {
        return (!b.has(from) || value >= b.optLong(from)) && (!b.has(to) || value <= b.optLong(to));
    }

    private static double dbl(JSONObject b, String key) {
        double v = b.optDouble(key, 0);
        return Double.isNaN(v) || Double.isInfinite(v) ? 0 : v;
    }

    /** Metres between two points. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
