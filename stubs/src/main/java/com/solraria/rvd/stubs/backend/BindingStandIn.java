/*
 * Stand-in for the maker's backend, for the example and tests: the vehicle-configuration part of
 * BackendStandIn - binding (k-type menus, autodetect, step lookup, SSLI and ECU configuration),
 * geolocation (country from coordinates) and the DTC lookup - answered from the requests and the
 * small tables in binding.json. Configuration lines are Base64 byte packets built from the request
 * (kind letter, 4-byte ECU id, ASCII text) for the project's dongle emulator.
 */
package com.solraria.rvd.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import static com.solraria.rvd.stubs.backend.BackendStandIn.error;
import static com.solraria.rvd.stubs.backend.BackendStandIn.json;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the bind, geo and coverage paths that BackendStandIn forwards after its token check,
 * computing each reply from the request and from the tables object given at construction, which it
 * only reads. Header, autodetect and configuration data are Base64 packets built by line(): one
 * kind byte, the id cut to 4 big-endian bytes, then the text as ASCII, so 'A', 7 and "ab" give the
 * seven bytes 41 00 00 00 07 61 62. The SSLI and ECU configuration replies skip ECUs missing from
 * the ecus table, and a step lookup that resolves no ECU and no question becomes a Failure. DTC
 * codes turn into display form by their two top bits choosing P, C, B or U.
 */
final class BindingStandIn {
    private static final String DTC_LETTERS = "PCBU";
    private final JsonObject tables;

    BindingStandIn(JsonObject tables) {
        this.tables = tables;
    }

    BackendStandIn.Reply route(BackendStandIn.Req r) {
        String[] v;
        if (r.on("GET", "geo/binding/*/geolocation") != null) {
            return country(Double.parseDouble(r.query.get("latitude")), Double.parseDouble(r.query.get("longitude")));
        }
        if (r.on("GET", "bind/binding/autodetect") != null) return autodetect(r);
        if (r.on("POST", "bind/binding/steplookup") != null) return stepLookup(r.json().getAsJsonObject());
        if (r.on("POST", "bind/binding/ssliconfig") != null) return ssliConfig(r.json().getAsJsonObject());
        if (r.on("POST", "bind/binding/ecuconfig") != null) return ecuConfig(r);
        if (r.on("GET", "bind/binding/*/ktype/manufacturers") != null) return items(tables.getAsJsonArray("manufacturers"));
        if ((v = r.on("GET", "bind/binding/*/ktype/menu/item/*/displaygroup/*")) != null) {
            JsonArray children = tables.getAsJsonObject("menu").getAsJsonArray(v[1]);
            return children == null ? error(404, "Unknown menu item") : items(children);
        }
        if ((v = r.on("GET", "bind/binding/*/ktype/number/*")) != null) return kType(v[1]);
        if ((v = r.on("POST", "bind/coverage/*/dtclookup")) != null) {
            Integer.parseInt(v[0]); // the coverage release must be a number (400 otherwise)
            return dtcLookup(r.json().getAsJsonObject());
        }
        return error(404, "No such endpoint");
    }

    /** The first bounding box [latMin, latMax, lonMin, lonMax] holding the point; plain text. */
    private BackendStandIn.Reply country(double lat, double lon) {
        for (JsonElement e : tables.getAsJsonArray("countries")) {
            JsonArray box = e.getAsJsonObject().getAsJsonArray("box");
            if (lat >= box.get(0).getAsDouble() && lat <= box.get(1).getAsDouble()
                    && lon >= box.get(2).getAsDouble() && lon <= box.get(3).getAsDouble()) {
                String code = e.getAsJsonObject().get("code").getAsString();
                return new BackendStandIn.Reply(200, "text/plain", code.getBytes(UTF_8), Map.of());
            }
        }
        return error(404, "No country at these coordinates");
    }

    private BackendStandIn.Reply items(JsonArray source) {
        JsonArray items = new JsonArray();
        for (JsonElement e : source) {
            JsonObject item = new JsonObject();
            item.add("id", e.getAsJsonObject().get("id"));
            item.add("texts", e.getAsJsonObject().get("texts"));
            items.add(item);
        }
        JsonObject res = new JsonObject();
        res.add("items", items);
        return json(res);
    }

    /** An engine item's k-type; its engine code is the last of its texts. */
    private BackendStandIn.Reply kType(String itemId) {
        for (var list : tables.getAsJsonObject("menu").entrySet()) {
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("id").getAsString().equals(itemId) && item.has("ktype")) {
                    JsonArray texts = item.getAsJsonArray("texts");
                    JsonObject res = new JsonObject();
                    res.add("ktype", item.get("ktype"));
                    res.add("engineCode", texts.get(texts.size() - 1));
                    return json(res);
                }
            }
        }
        return error(404, "Unknown engine item");
    }

    /** One package per ECU of the vehicle, in the order the table lists them. */
    private BackendStandIn.Reply autodetect(BackendStandIn.Req r) {
        String kType = r.query.get("ktype");
        JsonObject vehicle = kType == null ? null : tables.getAsJsonObject("vehicles").getAsJsonObject(kType);
        if (vehicle == null) return error(404, "Unknown k-type");
        int coverage = tables.get("coverageRelease").getAsInt();
        JsonArray packages = new JsonArray();
        for (JsonElement ecu : vehicle.getAsJsonArray("ecus")) {
            JsonObject p = new JsonObject();
            p.addProperty("order", packages.size() + 1);
            JsonArray data = new JsonArray();
            data.add(line('A', ecu.getAsLong(), kType + "/" + r.query.getOrDefault("engineCode", "")));
            p.add("data", data);
            packages.add(p);
        }
        JsonObject res = new JsonObject();
        res.add("header", header(r.headers.getFirst("CountryCode"), line('H', coverage, kType)));
        res.addProperty("bindingId", r.query.get("bindingReference"));
        res.addProperty("coverageRelease", coverage);
        res.add("packages", packages);
        return json(res);
    }

    /**
     * One answer per lookup, in order: a command step resolves the ECU by the part number the vehicle
     * answered; a question step gets its question; an answer resolves the ECU of the chosen option.
     */
    private BackendStandIn.Reply stepLookup(JsonObject request) {
        JsonArray lookups = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("lookups")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject res = new JsonObject();
            res.add("stepId", l.get("stepId"));
            JsonObject question = l.has("stepId") ? tables.getAsJsonObject("questions").getAsJsonObject(l.get("stepId").getAsString()) : null;
            Long ecuId = null;
            switch (l.has("@type") ? l.get("@type").getAsString() : "") {
                case "CommandStep" -> ecuId = ecuByPartNumber(new String(Base64.getDecoder().decode(l.get("responseData").getAsString()), US_ASCII).trim());
                case "UserInputStepQuestion" -> {
                    if (question != null) {
                        res.addProperty("@type", "Question");
                        res.add("question", question.get("question"));
                        JsonArray options = new JsonArray();
                        for (JsonElement o : question.getAsJsonArray("options")) {
                            JsonObject option = new JsonObject();
                            option.add("id", o.getAsJsonObject().get("id"));
                            option.add("text", o.getAsJsonObject().get("text"));
                            options.add(option);
                        }
                        res.add("options", options);
                    }
                }
                case "UserInputStepAnswer" -> {
                    for (JsonElement o : question == null ? new JsonArray() : question.getAsJsonArray("options")) {
                        if (o.getAsJsonObject().get("id").getAsString().equals(l.get("selectedOption").getAsString())) {
                            ecuId = o.getAsJsonObject().get("ecuId").getAsLong();
                        }
                    }
                }
                default -> { }
            }
            if (ecuId != null) {
                res.addProperty("@type", "Ecu");
                res.addProperty("ecuId", ecuId);
                for (String key : new String[]{"wakeupStepIds", "sslis", "ssliResponseData"}) {
                    if (l.has(key)) res.add(key, l.get(key));
                }
            } else if (!res.has("@type")) {
                res.addProperty("@type", "Failure");
            }
            lookups.add(res);
        }
        JsonObject res = new JsonObject();
        res.add("lookups", lookups);
        return json(res);
    }

    private Long ecuByPartNumber(String partNumber) {
        for (var ecu : tables.getAsJsonObject("ecus").entrySet()) {
            for (JsonElement p : ecu.getValue().getAsJsonObject().getAsJsonArray("partNumbers")) {
                if (p.getAsString().equals(partNumber)) return Long.parseLong(ecu.getKey());
            }
        }
        return null;
    }

    /** For each known ECU asked for: its SSLI configuration line and the SSLI requests from the table. */
    private BackendStandIn.Reply ssliConfig(JsonObject request) {
        JsonArray ecus = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("ecus")) {
            long id = e.getAsJsonObject().get("ecuId").getAsLong();
            JsonObject known = tables.getAsJsonObject("ecus").getAsJsonObject(String.valueOf(id));
            if (known == null) continue;
            JsonObject ecu = new JsonObject();
            ecu.addProperty("ecuId", id);
            JsonArray config = new JsonArray();
            config.add(line('S', id, wakeups(e.getAsJsonObject())));
            ecu.add("configurationData", config);
            JsonArray ssli = new JsonArray();
            for (JsonElement s : known.getAsJsonArray("ssli")) {
                ssli.add(Base64.getEncoder().encodeToString(HexFormat.of().parseHex(s.getAsString())));
            }
            ecu.add("ssliRequestData", ssli);
            ecus.add(ecu);
        }
        JsonObject res = new JsonObject();
        res.add("ecus", ecus);
        return json(res);
    }

    /** Configuration, request/response and live-data lines per known ECU, within maxNumberOfEcus and maxConfigPackagesSize. */
    private BackendStandIn.Reply ecuConfig(BackendStandIn.Req r) {
        int maxEcus = Integer.parseInt(r.query.getOrDefault("maxNumberOfEcus", String.valueOf(Integer.MAX_VALUE)));
        long maxSize = Long.parseLong(r.query.getOrDefault("maxConfigPackagesSize", String.valueOf(Long.MAX_VALUE)));
        JsonArray ecus = new JsonArray();
        long size = 0;
        for (JsonElement e : r.json().getAsJsonObject().getAsJsonArray("ecus")) {
            long id = e.getAsJsonObject().get("ecuId").getAsLong();
            JsonObject known = tables.getAsJsonObject("ecus").getAsJsonObject(String.valueOf(id));
            if (known == null) continue;
            String[] lines = {line('C', id, known.get("name").getAsString()), line('R', id, wakeups(e.getAsJsonObject())), line('L', id, r.query.getOrDefault("coverageRelease", ""))};
            for (String l : lines) size += Base64.getDecoder().decode(l).length;
            if (ecus.size() >= maxEcus || size > maxSize) break;
            JsonObject ecu = new JsonObject();
            String[] keys = {"configurationData", "reqRespData", "liveData"};
            for (int i = 0; i < keys.length; i++) {
                JsonArray a = new JsonArray();
                a.add(lines[i]);
                ecu.add(keys[i], a);
            }
            ecus.add(ecu);
        }
        JsonObject res = new JsonObject();
        res.add("header", header(r.headers.getFirst("CountryCode"), line('H', ecus.size(), r.query.getOrDefault("bindingReference", ""))));
        res.add("ecus", ecus);
        return json(res);
    }

    private static String wakeups(JsonObject ecu) {
        return ecu.has("wakeupSteps") ? ecu.get("wakeupSteps").toString() : "[]";
    }

    private JsonObject header(String countryCode, String data) {
        JsonObject header = new JsonObject();
        header.addProperty("data", data);
        header.addProperty("regionalRestrictionsApply", tables.getAsJsonArray("restrictedCountries").toString().contains("\"" + countryCode + "\""));
        return header;
    }

    /** Base64 of: kind letter, 4-byte id, ASCII text. */
    private static String line(char kind, long id, String text) {
        byte[] t = text.getBytes(US_ASCII);
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(5 + t.length).put((byte) kind).putInt((int) id).put(t).array());
    }

    /**
     * A definition for each numeric code posted (by ECU; described from the DTC table, else as that ECU's
     * manufacturer-specific code) and for each level-1 code in the table (ECU id 0: they come without one).
     */
    private BackendStandIn.Reply dtcLookup(JsonObject request) {
        JsonObject table = tables.getAsJsonObject("dtcs");
        JsonArray definitions = new JsonArray();
        for (JsonElement e : request.has("lookups") ? request.getAsJsonArray("lookups") : new JsonArray()) {
            JsonObject lookup = e.getAsJsonObject();
            if (!lookup.has("numericFaultCodes")) continue;
            for (JsonElement c : lookup.getAsJsonArray("numericFaultCodes")) {
                int code = c.getAsJsonObject().get("faultCode").getAsInt();
                String display = displayCode(code);
                definitions.add(definition(lookup.get("ecuId"), code, display, table));
            }
        }
        for (JsonElement e : request.has("lookupsLevel1") ? request.getAsJsonArray("lookupsLevel1") : new JsonArray()) {
            String display = e.getAsJsonObject().get("code").getAsString();
            if (table.has(display)) {
                int code = DTC_LETTERS.indexOf(display.charAt(0)) << 14 | Integer.parseInt(display.substring(1), 16);
                definitions.add(definition(new JsonPrimitive(0), code, display, table));
            }
        }
        JsonObject res = new JsonObject();
        res.add("dtcDefinitions", definitions);
        return json(res);
    }

    private static JsonObject definition(JsonElement ecuId, int code, String display, JsonObject table) {
        JsonObject d = new JsonObject();
        d.add("ecuId", ecuId);
        d.addProperty("faultCode", code);
        d.addProperty("displayCode", display);
        d.add("description", table.has(display) ? table.get(display) : new JsonPrimitive("Manufacturer-specific fault code " + display + " of ECU " + ecuId));
        return d;
    }

    /** SAE J2012 two-byte code (a three-byte code carries a failure-type byte last): letter, then 4 hex digits. */
    static String displayCode(int code) {
        int dtc = code > 0xFFFF ? code >>> 8 : code;
        return DTC_LETTERS.charAt((dtc >> 14) & 3) + String.format("%04X", dtc & 0x3FFF);
    }
}
