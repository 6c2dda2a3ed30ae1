/*
 * Makes accounts on the market server by calling api.php with a=verify and then a=reg, and reads
 * single fields out of the JSON replies with a regex instead of a parser. login also writes the
 * new account into BookDao as the current user.
 */
package com.caldelor.testing;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;

import com.caldelor.android.db.dao.BookDao;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Accounts on the stand-in server, made the way the phone registration does (a=verify, a=reg). */
public final class Accounts {
    /**
     * The counter starts from nanoTime mod 1,000,000, so different runs use different numbers; the
     * atomic increment gives each caller in the JVM its own number.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    /** A phone number no test has used yet. */
    public static String phone() {
        // "139" followed by 8 zero-padded digits: a counter value of 4213 gives "13900004213".
        return String.format("139%08d", NEXT.incrementAndGet());
    }

    /** Registers the phone number on the server (Host.server() first) and returns its password. */
    public static String register(String phone) throws IOException {
        // The verify code returned by the first call must go into the reg call.
        String code = field(api("verify&username=" + phone), "verify");
        return field(api("reg&username=" + phone + "&verify=" + code), "password");
    }

    /** Registers a new phone number and stores it as the logged-in user, as the login screens do. */
    public static String login(Context context) throws IOException {
        String phone = phone();
        String password = register(phone);
        BookDao dao = new BookDao(context);
        // The flag is set to "0" before the new user row is inserted.
        dao.setLatestFlag("0");
        dao.insertUser(phone, password, "", 1);
        return phone;
    }

    public static String api(String query) throws IOException {
        // The query is appended as given, without encoding, and the request goes through the JVM's
        // proxy settings.
        try (InputStream in = new URL("http://books.example/api.php?m=index&a=" + query).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    public static String field(String json, String name) {
        // Matches "name": with an optional opening quote and captures up to the next quote, comma
        // or brace. For {"code":0,"password":"ab1"}, "password" gives ab1 and "code" gives 0. The
        // first match anywhere wins, even in a nested object, and a missing field gives null; name
        // is used as a regex without quoting.
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
