package com.melritix.activity;

import com.melritix.testing.AppServer;
import com.melritix.util.CryptoUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** An account registered on the stand-in server as the app registers it (SMS code, encoded password). */
public final class AccountFixture {

    private AccountFixture() {
    }

    public static void registered(AppServer server, String phone, String password) throws IOException {
        post("readyRegister", "phone=" + phone);
        post("register", "phone=" + phone + "&code=" + server.server().store().smsCode(phone)
                + "&password=" + URLEncoder.encode(CryptoUtil.encoder(password), "UTF-8"));
    }

    private static void post(String method, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sdk.example/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }
}
