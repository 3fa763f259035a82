/*
 * Opens one HttpURLConnection per call and, for POST, writes the JSON body; GET is the
 * connection's default method. It then reads the whole answer as UTF-8 text and disconnects.
 */
package com.teltefen.org.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends JSON to the backend and returns the body of its answer; IOException when the server
 * can't be reached.
 */
public class JSONParser {

    Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    public String sendPostReq(String url, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(jsonBody.getBytes("UTF-8"));
        out.close();
        return readBody(connection);
    }

    public String sendGetReq(String url) throws IOException {
        return readBody((HttpURLConnection) new URL(url).openConnection());
    }

    private String readBody(HttpURLConnection connection) throws IOException {
        // From status 400 up the error stream is read, so a refusal's body comes back as text
        // instead of an exception; a 404 with a JSON message still returns that message.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // getErrorStream can be null when the answer has no body; the guard then yields an empty
        // string.
        for (int n; in != null && (n = in.read(buffer)) != -1; )
            body.write(buffer, 0, n);
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
