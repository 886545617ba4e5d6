/*
 * Runs one HTTP GET off the UI thread and hands the whole response body, as one string, to an
 * optional Callback on the UI thread. execute(url) reaches doInBackground, which needs exactly one
 * non-null URL. processRequest opens the connection, follows 301 and 302 redirects by calling
 * itself with the Location header, and reads the body. onPostExecute then passes the result, which
 * may be the body, "CONNECTION ERROR" or null, to the callback.
 */
package com.brilator.cds;

import android.os.AsyncTask;

import com.brilator.callback.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MessageSender extends AsyncTask<URL, Void, String> {
    private Callback callback;

    public MessageSender(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(URL... params) {
        // More or fewer URLs, or a null one, yield null, and that null still reaches the callback.
        if (params == null || params.length != 1 || params[0] == null)
            return null;
        return processRequest(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.callback != null)
            this.callback.onMessage(result);
    }

    private String processRequest(URL url) {
        // This stays the result for status codes of 400 and above, for a redirect without a usable
        // Location, and for any IOException.
        String result = "CONNECTION ERROR";
        try {
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            int code = conn.getResponseCode();
            if (code < 400) {
                // Each hop is a new recursive call; a relative Location makes new URL throw
                // MalformedURLException, which is an IOException, so the error string comes back.
                if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Follow the redirect manually
                    String location = conn.getHeaderField("Location");
                    if (location != null && !"".equals(location.trim()))
                        result = processRequest(new URL(location));
                } else {
                    result = "";
                    InputStreamReader sr = new InputStreamReader(conn.getInputStream());
                    BufferedReader br = new BufferedReader(sr);
                    String tmp = null;
                    // readLine drops line breaks, so a body of "a", newline, "b" arrives as "ab".
                    while ((tmp = br.readLine()) != null)
                        result += tmp;
                }
            }
        } catch (IOException ex) {
            result = "CONNECTION ERROR";
        }
        return result;
    }
}
