// Stand-in for the face-verify SDK's compare server (a vendor service that can't be had here): a
// small HTTP server on loopback that judges a reflection-mode upload from the request alone. With no
// face images here, liveRate is how far the recorded lightness moved over the flashes, and
// similarity the share of recorded values that match the flashed colours; both high, and a sign,
// give code "0".
package com.webank.facelight.server;

import com.sun.net.httpserver.HttpServer;
import com.tencent.youtuface.YoutuFaceReflect;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompareServer {
    private static final double MIN_LIVE_RATE = 30;
    private static final double MIN_SIMILARITY = 90;

    private CompareServer() {
    }

    /** Starts the server on a free loopback port; returns its address. */
    public static String start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/compare", exchange -> {
                byte[] out;
                int status = 200;
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    out = answer(new JSONObject(body.toString("UTF-8"))).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    status = 400;
                    out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, out.length);
                try (OutputStream o = exchange.getResponseBody()) {
                    o.write(out);
                }
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/compare";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONObject answer(JSONObject req) throws JSONException {
        if (req.optString("sign").isEmpty()) return reply("1001", "签名为空", null);
        JSONArray colors = req.optJSONArray("colors");
        JSONArray seq = req.optJSONArray("labSeq");
        int channel = req.optInt("channel");
        long begin = req.optLong("begin");
        if (colors == null || seq == null || colors.length() == 0 || seq.length() != colors.length()
                || begin <= 0 || req.optLong("end") < begin) {
            return reply("1002", "反光序列不完整", null);
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        int matching = 0;
        for (int i = 0; i < seq.length(); i++) {
            if (seq.isNull(i)) return reply("1002", "反光序列不完整", null);
            double value = seq.getDouble(i);
            min = Math.min(min, value);
            max = Math.max(max, value);
            JSONObject c = colors.getJSONObject(i);
            ArrayList<Integer> rgb = new ArrayList<>();
            rgb.add((int) c.getDouble("R"));
            rgb.add((int) c.getDouble("G"));
            rgb.add((int) c.getDouble("B"));
            ArrayList<Float> lab = new ArrayList<>();
            YoutuFaceReflect.getInstance().FRrgb2labvalue2(rgb, lab);
            if (Math.abs(lab.get(channel) - value) < 1) matching++;
        }
        long liveRate = Math.round(Math.min(100, max - min));
        long similarity = Math.round(100.0 * matching / seq.length());
        JSONObject result = new JSONObject().put("liveRate", String.valueOf(liveRate))
                .put("similarity", String.valueOf(similarity));
        if (liveRate < MIN_LIVE_RATE || similarity < MIN_SIMILARITY) return reply("1003", "活体检测未通过", result);
        result.put("sign", sha1(req.optString("orderNo") + req.optString("faceId") + req.optString("nonce") + liveRate + similarity));
        return reply("0", "请求成功", result);
    }

    private static JSONObject reply(String code, String msg, JSONObject result) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).putOpt("result", result);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
