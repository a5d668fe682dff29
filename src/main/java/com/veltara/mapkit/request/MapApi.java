/*
 * Each public request hands post a path, matching key and value arrays, and an Answer. post sends
 * the form in the task's start step, reads retCode into the Answer, and on code 0 passes the data
 * to Answer.parse. The parsed value, or null, then goes to Answer.deliver in the finish step,
 * which wraps it in the request's result type. Parse and wrap are paired per request, so the cast
 * in deliver must match what parse returns.
 */
package com.veltara.mapkit.request;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.veltara.mapkit.model.PoiDetail;
import com.veltara.mapkit.model.RouteInstruction;
import com.veltara.mapkit.model.RouteParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map screens' service client: a category's POIs, shop and toilet details, the nearest POI,
 * recommended shops, scores and user actions. Each request is a POST form to the map API, sent
 * off the main thread; the answer {"retCode","message","data"} reaches the callback on the main
 * thread, as a result object that is never null (its content is null when the request failed).
 */
public class MapApi {
    /**
     * Each path is appended to this as it stands, so it must end with a slash.
     */
    static final String BASE = "https://map-api.example/new-lbs-api/maps/";

    public static void requestCategoryPois(String buildId, String classCode, final PoiListCallback callback) {
        // The data is expected as an object whose floors field maps each floor name to an array of
        // POIs.
        post("categoryPois", new String[]{"buildId", "classId"}, new String[]{buildId, classCode}, new Answer() {
            @Override
            Object parse(Object data) throws JSONException {
                // LinkedHashMap keeps the floors in the answer's key order.
                Map<String, List<POI>> floors = new LinkedHashMap<>();
                // A missing floors object throws, and post turns that into a null map for the
                // whole result.
                JSONObject json = ((JSONObject) data).getJSONObject("floors");
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String floor = it.next();
                    floors.put(floor, pois(json.getJSONArray(floor)));
                }
                return floors;
            }

            @SuppressWarnings("unchecked")
            @Override
            void deliver(Object value) {
                PoiListResult result = new PoiListResult();
                // On any failure, value is null and so is floorPois.
                result.setFloorPois((Map<String, List<POI>>) value);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param poiKey buildId_floor_poiNo
     */
    public static void requestShopInfo(String poiKey, int language, final PoiInfoCallback callback) {
        post("shopInfo", new String[]{"poiKey", "language"}, new String[]{poiKey, String.valueOf(language)}, new Answer() {
            @Override
            Object parse(Object data) throws JSONException {
                return shop((JSONObject) data);
            }

            @Override
            void deliver(Object value) {
                PoiInfoResult result = new PoiInfoResult();
                result.setShop((RouteInstruction) value);
                callback.onResult(result);
            }
        });
    }

    public static void requestNearestPoi(RMLocation location, String classCodes, final NearestPoiCallback callback) {
        // location is read on the calling thread, so a null location throws here, before anything
        // is sent.
        post("nearestPoi", new String[]{"buildId", "floor", "x", "y", "classId"}, new String[]{location.getBuildID(),
                location.getFloor(), String.valueOf(location.getX()), String.valueOf(location.getY()), classCodes}, new Answer() {
            @Override
            Object parse(Object data) throws JSONException {
                // The data is serialised back to text for POI.fromJson; a null from it becomes a
                // null POI.
                return POI.fromJson(data.toString());
            }

            @Override
            void deliver(Object value) {
                NearestPoiResult result = new NearestPoiResult();
                result.setPoi((POI) value);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param toilet the toilet's entry of rt_toilet.json
     */
    public static void requestToiletInfo(String toilet, final ResponseCallback callback) {
        post("toiletInfo", new String[]{"toilet"}, new String[]{toilet}, new Answer() {
            @Override
            Object parse(Object data) throws JSONException {
                JSONObject json = (JSONObject) data;
                PoiDetail detail = new PoiDetail();
                // optString yields an empty string for missing keys, so a parsed detail has no
                // null fields; the detail itself is null only on failure.
                detail.setWater(json.optString("water"));
                detail.setTemperature(json.optString("temperature"));
                detail.setAirQuality(json.optString("airQuality"));
                detail.setFemaleFree(json.optString("femaleFree"));
                detail.setFemaleUse(json.optString("femaleUse"));
                detail.setMaleFree(json.optString("maleFree"));
                detail.setMaleUse(json.optString("maleUse"));
                detail.setThirdFree(json.optString("thirdFree"));
                return detail;
            }

            @Override
            void deliver(Object value) {
                // The response carries the answer's code along with the detail.
                callback.onResponse(response(this, value));
            }
        });
    }

    public static void requestRecommendShops(String openId, RMLocation location, final RecommendPoiCallback callback) {
        post("recommendShops", new String[]{"openId", "buildId", "floor", "x", "y"}, new String[]{openId,
                location.getBuildID(), location.getFloor(), String.valueOf(location.getX()),
                String.valueOf(location.getY())}, new Answer() {
            @Override
            Object parse(Object data) throws JSONException {
                // Data that is not an array makes this cast throw, and the whole list becomes
                // null.
                JSONArray array = (JSONArray) data;
                List<RouteInstruction> shops = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object throws and drops the entire list, not just
                    // that shop.
                    shops.add(shop(array.getJSONObject(i)));
                }
                return shops;
            }

            @SuppressWarnings("unchecked")
            @Override
            void deliver(Object value) {
                RecommendPoiResult result = new RecommendPoiResult();
                result.setShops((List<RouteInstruction>) value);
                callback.onResult(result);
            }
        });
    }

    public static void submitScore(String poiKey, String openId, String poiName, String shopId, int score,
            String content, final ScoreCallback callback) {
        post("score", new String[]{"poiKey", "openId", "poiName", "shopId", "score", "content"}, new String[]{poiKey,
                openId, poiName, shopId, String.valueOf(score), content}, new Answer() {
            // Without a parse override, the value is the raw data, which response ignores; callers
            // read only the error code, for example 0 for a retCode of 0 and -1 when no answer
            // came.
            @Override
            void deliver(Object value) {
                callback.onResult(response(this, value));
            }
        });
    }

    /** Fire and forget. */
    public static void reportUserAction(RouteParams params) {
        // A null Answer means the form is still sent, but post returns before parsing and nothing
        // is delivered.
        String[] keys = params.getPathNodes();
        post("userAction", new String[]{"eventType", "sessionId", "time", "poiKey", "content", "category",
                "contentType", "position", "latitude", "longitude", "poiKeys"}, new String[]{params.getFromName(),
                params.getToName(), params.getFromId(), params.getToId(), params.getMode(), params.getFloorName(),
                params.getName(), String.valueOf(params.getPriority()), String.valueOf(params.getFromX()),
                String.valueOf(params.getFromY()), keys == null ? null : String.join(",", keys)}, null);
    }

    /** The answer's code (-1 when none came) and, for a toilet, its detail. */
    private static SearchResponse response(Answer answer, Object value) {
        SearchResponse response = new SearchResponse();
        // For example, a toilet answer with retCode 0 gives code 0 and its detail; retCode 3 gives
        // 3 with no detail; a network failure leaves -1.
        response.setErrorCode(answer.code);
        response.setDetail(value instanceof PoiDetail ? (PoiDetail) value : null);
        return response;
    }

    private static List<POI> pois(JSONArray array) throws JSONException {
        List<POI> pois = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            POI poi = POI.fromJson(array.getJSONObject(i).toString());
            // Entries that POI.fromJson returns null for are skipped, so a floor can end up with
            // an empty list.
            if (poi != null) pois.add(poi);
        }
        return pois;
    }

    /** A shop as the shop card and ShopAdapter read it from a RouteInstruction. */
    private static RouteInstruction shop(JSONObject json) {
        // JSON keys and setters are paired by position, not by name (name into buildingId, phone
        // into roadName, category as a one-item imageUrls list), and readers must use the same
        // pairs. Missing keys give empty strings.
        RouteInstruction shop = new RouteInstruction();
        shop.setShopId(json.optString("shopId"));
        shop.setBuildingId(json.optString("name"));
        shop.setDescription(json.optString("description"));
        shop.setRoadName(json.optString("phone"));
        shop.setDirection(json.optString("openTime"));
        shop.setTurnType(json.optString("iconUrl"));
        shop.setFloorName(json.optString("floor"));
        shop.setInstruction(json.optString("poiNo"));
        shop.setImageUrls(Collections.singletonList(json.optString("category")));
        shop.setDistanceText(json.optString("distance"));
        shop.setPoiId(json.optString("area"));
        return shop;
    }

    /** Reads the answer's data off the main thread; delivers on it. */
    private abstract static class Answer {
        /** retCode of the answer; -1 until one is read. */
        int code = -1;

        /** The data as the callback wants it; the data itself when not overridden. */
        Object parse(Object data) throws JSONException {
            // The data goes to deliver unchanged.
            return data;
        }

        abstract void deliver(Object value);
    }

    private static void post(final String path, final String[] keys, final String[] values, final Answer answer) {
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... param) {
                // A null body or the NET_ERROR marker returns null, with code left at -1.
                String body = RMHttpUtil.connInfo(1, BASE + path, keys, values);
                if (answer == null || body == null || RMHttpUtil.NET_ERROR.equals(body)) {
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // optString also turns a numeric retCode into text, so 0 and "0" both give 0;
                    // an absent one gives -1, and a non-numeric one throws and gives null with
                    // code still -1.
                    answer.code = Integer.parseInt(json.optString("retCode", "-1"));
                    if (answer.code != 0) {
                        // The non-zero code stays on the Answer, so the result object can report
                        // it even though its content is null.
                        return null;
                    }
                    Object data = json.opt("data");
                    // A missing or JSON-null data field gives null without calling parse.
                    return data == null || data == JSONObject.NULL ? null : answer.parse(data);
                } catch (JSONException | NumberFormatException | ClassCastException e) {
                    return null;
                }
            }

            @Override
            public void onCallBackFinish(Object result) {
                // answer is null only for reportUserAction, whose result has no reader.
                if (answer != null) {
                    answer.deliver(result);
                }
            }
        }).run();
    }
}
