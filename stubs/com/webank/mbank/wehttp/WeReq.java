// Stand-in for the face-verify SDK's HTTP client (a sign-in service that can't be had here): posts a
// JSON body on a background thread and hands the parsed answer, or the failure, to the callback on
// the main thread.
package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WeReq {
    /** onFailed's kinds: the request did not get through, or the server's answer was not usable. */
    public static final int FAIL_NETWORK = 1, FAIL_SERVER = 2;

    public interface WeCallback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T t);

        void onFailed(WeReq req, int fail, int error, String msg, IOException e);

        void onFinish();
    }

    public interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private final String url;
    private final String body;

    public WeReq(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public <T> void execute(Parser<T> parser, WeCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        new Thread(() -> {
            Runnable done;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = c.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    done = () -> callback.onFailed(this, FAIL_SERVER, status, "HTTP " + status, null);
                } else {
                    T answer = parser.parse(read(c.getInputStream()));
                    done = () -> callback.onSuccess(this, answer);
                }
            } catch (IOException e) {
                done = () -> callback.onFailed(this, FAIL_NETWORK, -1, String.valueOf(e), e);
            } catch (Exception e) {
                done = () -> callback.onFailed(this, FAIL_SERVER, -2, String.valueOf(e), null);
            }
            Runnable result = done;
            main.post(() -> {
                result.run();
                callback.onFinish();
            });
        }, "WeReq").start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
