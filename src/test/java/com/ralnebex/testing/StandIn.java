/*
 * Starts the StandIn server in its own java process once per JVM and talks to it over HTTPS as a
 * second client, so tests can set up a user's money, cards and pay password without going through
 * the SDK. Host.freshStart calls start before every test. After the first success, which start
 * records in a system property, it returns at once. token signs a user in to get the x-auth-token
 * that the other calls send. recharge and bindCard each chain a request call with a verify call
 * that carries the BillRef and SMS_CODE. Every call ends in call, which answers the parsed JSON
 * envelope; the helpers that need success pass that answer through ok.
 */
package com.ralnebex.testing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Test-side launcher and client of the stand-in backend (stubs/com/ralnebex/stub/StandInServer),
 * which plays the payment and sign-in backend that can't be had. start() runs it once per test JVM
 * as a separate java process (started inside the Robolectric sandbox its TLS handshake is reset),
 * waits until it accepts connections on port 443 of the address that stubs/hosts gives the host
 * names, and stops it when the JVM exits. Its output goes to server.log beside the key store
 * (target/stub/server.log).
 *
 * The other calls read or set the stand-in's state through its own HTTP API, as a second client
 * would: they send the device id {@link #DEVICE_ID} and answer the whole envelope (code, message,
 * data). The SDK's answers arrive on the main looper, so tests idle it while they wait.
 */
public final class StandIn {

    /** The stand-in's SMS code. */
    public static final String SMS_CODE = "123456";
    /** The device-id header of the calls made here. */
    public static final String DEVICE_ID = "stand-in";

    private static final String MAIN_CLASS = "com.ralnebex.stub.StandInServer";
    private static final String BASE_URL = "https://rp.service.example";
    // a system property, so that every Robolectric sandbox sees the one start
    private static final String STARTED = "stub.started";

    private StandIn() {
    }

    /**
     * Starts the stand-in server unless this JVM has already started it, and waits until it
     * accepts connections.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        // System properties can set the key store and class path. The defaults are relative to the
        // working directory.
        String keyStore = System.getProperty("stub.keystore", "target/stub/server.p12");
        String classPath = System.getProperty("stub.classpath", "target/test-classes");
        File log = new File(new File(keyStore).getAbsoluteFile().getParentFile(), "server.log");
        // The java binary of the JVM the tests run on.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        try {
            // The child gets this JVM's hosts file, so it resolves the host names as the test JVM
            // does.
            final Process process = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "-cp", classPath, MAIN_CLASS, keyStore)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            // This hook is the only place that stops the server, when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long deadline = System.currentTimeMillis() + 30000;
            // Polls every 100 ms for up to 30 s. A process that has exited ends the wait early,
            // since its log then holds the reason.
            while (!accepts()) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    process.destroy();
                    throw new IllegalStateException("the stand-in server did not start, see " + log);
                }
                Thread.sleep(100);
            }
            // accepts() shows only that something listens. If the child has already exited, an
            // earlier server still holds port 443, and the tests go on against that one.
            if (!process.isAlive()) {
                System.err.println("StandIn: port 443 was already served by another process, see " + log);
            }
        } catch (IllegalStateException e) {
            // Its own failure, which names the log, passes through as it is; any other exception
            // is wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
        // Set only after the server answers, so a failed start is tried again by the next test.
        System.setProperty(STARTED, "true");
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            // Connects by host name through the hosts file. The 500 ms timeout keeps each poll
            // short.
            socket.connect(new InetSocketAddress("rp.service.example", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A new token for this user id from /token/sign (the user is created when unknown).
     */
    public static String token(String userId) {
        try {
            JSONObject body = new JSONObject();
            body.put("partner", "stand-in");
            body.put("user_id", userId);
            body.put("timestamp", String.valueOf(System.currentTimeMillis()));
            body.put("reg_hongbao_user", "1");
            body.put("sign", "");
            JSONObject answer = call("POST", "/token/sign", null, "application/json; charset=utf-8", body.toString());
            // A refusal throws from ok; otherwise the token is data.token. Each call gives a new
            // token for the same user id.
            return ok(answer).getJSONObject("data").getString("token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GETs a path (e.g. "/api/hongbao/wallet?x=1") as the user of this token (null for none).
     */
    public static JSONObject get(String token, String path) {
        return call("GET", path, token, null, null);
    }

    /**
     * POSTs a form of alternating keys and values to a path as the user of this token.
     */
    public static JSONObject post(String token, String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values are read two at a time, so an odd count throws
            // ArrayIndexOutOfBoundsException at the last key. For example, ("Amount", "1.00",
            // "Realname", "a b") gives Amount=1.00&Realname=a+b.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            return call("POST", path, token, "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts an amount (yuan, e.g. "100.00") in the user's change by a card recharge: with the
     * first bound card, or else with a new card, which the recharge binds.
     */
    public static void recharge(String token, String amount) {
        // 622202 followed by 13 random digits, 19 characters in all. The number is used only when
        // the user has no card yet.
        StringBuilder cardNo = new StringBuilder("622202");
        Random random = new Random();
        while (cardNo.length() < 19) {
            cardNo.append(random.nextInt(10));
        }
        recharge(token, amount, cardNo.toString());
    }

    /**
     * recharge, with a new card of this number when the user has none.
     */
    public static void recharge(String token, String amount, String newCardNo) {
        try {
            // The user's first card pays whenever there is one, so repeated recharges of one user
            // bind no more cards.
            JSONArray cards = ok(get(token, "/api/hongbao/payment/cards")).getJSONObject("data").getJSONArray("Cards");
            JSONObject bill;
            if (cards.length() > 0) {
                bill = post(token, "/api/hongbao/payment/recharge-request", "Amount", amount,
                        "CardId", cards.getJSONObject(0).getString("CardId"));
            } else {
                bill = post(token, "/api/hongbao/payment/recharge-request", "Amount", amount, "CardId", "",
                        "CardNo", newCardNo, "IDCard", "110101199001011234", "Realname", "测试用户",
                        "Telephone", "13800138000");
            }
            String billRef = ok(bill).getJSONObject("data").getString("BillRef");
            // Both the request and this verify must answer code 0000, or the recharge throws
            // IllegalStateException.
            ok(post(token, "/api/hongbao/payment/recharge-verify", "BillRef", billRef, "Captcha", SMS_CODE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds a new card through the bind flow (bindcard-request, then bindcard-verify with the SMS
     * code), which also verifies the user.
     */
    public static void bindCard(String token) {
        try {
            // nanoTime masked to 40 bits is at most 1099511627775, which has 13 digits. %013d
            // therefore pads it to exactly 13, so the number is always 19 characters long and
            // changes from call to call.
            String billRef = ok(post(token, "/api/hongbao/payment/bindcard-request",
                    "CardNo", String.format("622202%013d", System.nanoTime() & 0xffffffffffL),
                    "IDCard", "11010119900307803X", "Realname", "王小明", "Telephone", "13800138000"))
                    .getJSONObject("data").getString("BillRef");
            ok(post(token, "/api/hongbao/payment/bindcard-verify", "BillRef", billRef, "Captcha", SMS_CODE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(JSONObject answer) {
        // Any code other than "0000", including a missing one, counts as a refusal. The exception
        // message carries the whole answer.
        if (!"0000".equals(answer.optString("code"))) {
            throw new IllegalStateException("the stand-in refused: " + answer);
        }
        return answer;
    }

    private static JSONObject call(String method, String path, String token, String contentType, String body) {
        try {
            // A full https URL is used as it is; any other path is appended to BASE_URL.
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("https://") ? path : BASE_URL + path)
                    .openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            // device-id goes on every call. The token goes only when one is given, which get(null,
            // path) relies on.
            c.setRequestProperty("device-id", DEVICE_ID);
            if (token != null) {
                c.setRequestProperty("x-auth-token", token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // For a status of 400 or more the body comes from the error stream, because
            // getInputStream throws for those. A null error stream leaves the text empty.
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while (in != null && (n = in.read(buf)) > 0) {
                    text.write(buf, 0, n);
                }
            }
            // An empty or non-JSON body makes JSONObject throw, and the catch reports that with
            // the method and path.
            return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + path + " failed", e);
        }
    }
}
