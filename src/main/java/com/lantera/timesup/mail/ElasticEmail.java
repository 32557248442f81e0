/*
 * Builds a form-encoded body from the mail fields, POSTs it to the configured API address, and
 * returns the reply body as text for both success and HTTP error statuses. If an exception is
 * thrown, its text is returned instead. readAll drains whichever stream was chosen, and the
 * finally block disconnects the connection on every path once it has been opened.
 */
package com.lantera.timesup.mail;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.Utility.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a mail through the Elastic Email v2 web API (/email/send, form-encoded POST). The API's
 * address is the "mail_api_url" preference, the real service unless set.
 */
public class ElasticEmail {
    public static final String DEFAULT_API_URL = "https://api.elasticemail.com/v2/email/send";
    private static final String LOG_TAG = "ElasticEmail";

    /**
     * Posts the mail and returns the API's answer, or the error's text when the send fails.
     * username is not sent: the v2 API knows the account by its apikey.
     */
    public static String SendElasticEmail(String username, String apiKey, String from, String fromName,
                                          String subject, String body, String to) {
        HttpURLConnection connection = null;
        try {
            // Each value is URL-encoded as UTF-8 so that &, = and spaces in a subject or body
            // cannot break the form. A null field makes encode throw NullPointerException, which
            // the catch turns into the returned text.
            String data = "apikey=" + URLEncoder.encode(apiKey, "UTF-8")
                    + "&from=" + URLEncoder.encode(from, "UTF-8")
                    + "&fromName=" + URLEncoder.encode(fromName, "UTF-8")
                    + "&subject=" + URLEncoder.encode(subject, "UTF-8")
                    + "&to=" + URLEncoder.encode(to, "UTF-8")
                    + "&bodyText=" + URLEncoder.encode(body, "UTF-8")
                    + "&isTransactional=true";
            byte[] bytes = data.getBytes("UTF-8");

            String apiUrl = MyApp.getMyApp().getPreferencesUtils().getStringForKey("mail_api_url", DEFAULT_API_URL);
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length comes from the encoded bytes rather than the string's characters, because
            // non-ASCII text can take more than one byte per character; it has to equal exactly
            // what is written.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            int status = connection.getResponseCode();
            // getInputStream throws on 4xx and 5xx statuses, so those statuses read the error
            // stream instead. The error stream can be null when the server sends no body, which is
            // why "HTTP " plus the status is the fallback.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "HTTP " + status : readAll(in);
            CommonUtils.LogI(LOG_TAG, "status " + status + ": " + answer);
            return answer;
        } catch (Exception e) {
            CommonUtils.LogE(LOG_TAG, "send failed: " + e);
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
