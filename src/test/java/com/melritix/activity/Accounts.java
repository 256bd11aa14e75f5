/*
 * Helpers shared by the account-screen tests. The first user in stubs/server/data/accounts.json is
 * read once, when the class loads, and requests go straight to the API host as form-encoded POSTs
 * over HttpURLConnection, the way the app sends them. login stores the token and phone in
 * PrefsUtil, so screens opened afterwards run as that user. The SMS-code helpers read the code
 * back from AppServer's store, so they need the rule's server to be running.
 */
package com.melritix.activity;

import android.app.Activity;
import android.text.InputFilter;
import android.text.SpannedString;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melritix.testing.AppServer;
import com.melritix.util.CryptoUtil;
import com.melritix.util.PrefsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test set-up for the account screens: the seed user's log-in and new accounts on the stand-in server,
 * as the app does them.
 */
public final class Accounts {

    /**
     * The path is relative to the working directory and is read at class load; a missing file
     * becomes an IllegalStateException during class initialisation, so every test that touches
     * Accounts fails.
     */
    private static final JSONObject SEED = JSON.parseObject(read("stubs/server/data/accounts.json"))
            .getJSONArray("users").getJSONObject(0);
    static final String PHONE = SEED.getString("phone");
    /** The seed user's password; the seed data keeps it encoded, as the app sends it. */
    static final String PASSWORD = "123456";

    private Accounts() {
    }

    /**
     * Logs the seed user in with the encoded password, as LoginActivity sends it, stores token and
     * phone as the login does, and returns the account the server gave.
     */
    public static JSONObject login() throws IOException {
        // If the reply has no data object, as on a rejected login, account is null and the next
        // line throws NullPointerException.
        JSONObject reply = api("login", "phone", PHONE, "password", CryptoUtil.encoder(PASSWORD));
        JSONObject account = reply.getJSONObject("data");
        PrefsUtil.putString("token", account.getString("token"));
        PrefsUtil.putString("phone", PHONE);
        return account;
    }

    /** Types into a field as far as its key listener lets each character through. */
    static void typeKeys(TextView field, String text) {
        // Runs the whole string through the listener, used as an InputFilter, against an empty
        // destination; a null result means nothing was removed, so the text is set unchanged. A
        // listener that is not an InputFilter throws ClassCastException.
        CharSequence kept = ((InputFilter) field.getKeyListener()).filter(text, 0, text.length(), new SpannedString(""), 0, 0);
        field.setText(kept == null ? text : kept);
    }

    /** Whether the server takes this password (as the app encodes it) for the seed user. */
    static boolean logsInWith(String password) throws IOException {
        // Success means code 200 in the JSON body; it does not mean the HTTP status.
        return api("login", "phone", PHONE, "password", CryptoUtil.encoder(password)).getIntValue("code") == 200;
    }

    /** Asks for a password-reset SMS code and reads it from the stand-in server's store. */
    static String resetCode(AppServer server, String phone) throws IOException {
        // The reply is ignored, and the code is taken from the server's store after this request.
        api("readyRetrieve", "phone", phone);
        return server.server().store().smsCode(phone);
    }

    /** Registers an account as the app does it (SMS code, encoded password). */
    public static void registered(AppServer server, String phone, String password) throws IOException {
        api("readyRegister", "phone", phone);
        api("register", "phone", phone, "code", server.server().store().smsCode(phone),
                "password", CryptoUtil.encoder(password));
    }

    /** One call of the API server (name, value, ...). */
    public static JSONObject api(String method, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments are read two at a time as name and value; with an odd count the last name has
        // no value and is dropped. Example: phone, 1, code, 2 becomes phone=1&code=2, with only
        // the values URL-encoded.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // setDoOutput with a written body makes the request a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sdk.example/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an HTTP error status, so callers get only the
        // parsed bodies of successful responses.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
