/*
 * Runs HTTP requests to the data server on AsyncTask worker threads and hands each response body
 * to an OnTaskCompleted listener on the main thread. getJsonData sends a GET and getData sends a
 * POST with a JSON body. Both go through request, which turns a non-200 status or any exception
 * into null, so listeners receive either the full body or null.
 */
package eu.brivivan.howto_tutorial_videos;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import eu.brivivan.howto_tutorial_videos.Interfaces.OnTaskCompleted;

/**
 * Downloads from the data server in the background and hands the body, or null on any failure,
 * to the OnTaskCompleted callback on the main thread.
 */
public class Helper {

    /**
     * Hands what doInBackground returns to the listener on the main thread.
     */
    private abstract static class Download extends AsyncTask<String, Void, String> {
        private final OnTaskCompleted listener;

        Download(OnTaskCompleted listener) {
            this.listener = listener;
        }

        /**
         * AsyncTask calls this on the main thread, so the listener may update views.
         */
        @Override
        protected void onPostExecute(String result) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * GETs the URL given to execute().
     */
    public static class getJsonData extends Download {
        public getJsonData(OnTaskCompleted listener) {
            super(listener);
        }

        @Override
        protected String doInBackground(String... params) {
            // execute needs the URL as its first argument; with none, this index throws outside
            // request's catch.
            return request(params[0], null);
        }
    }

    /**
     * POSTs the JSON body (second parameter) to the URL (first parameter).
     */
    public static class getData extends Download {
        public getData(OnTaskCompleted listener) {
            super(listener);
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params[0], params[1]);
        }
    }

    /**
     * A null body leaves the default GET method; any other body makes the request a POST.
     */
    private static String request(String url, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any other status, a 404 or a 204 alike, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // Decoding the whole buffer at once keeps UTF-8 characters that are split across
                // 8192-byte reads intact.
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            return null;
        } finally {
            // connection stays null when the URL cannot be parsed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
