/*
 * Performs one HTTPS GET and returns its status code and body. execute appends the query built
 * from the params map to the base URL, opens the connection with 10-second connect and read
 * timeouts, copies the headers stored by addHeader onto it, and reads the whole body as UTF-8
 * text. Headers must be added before execute, because they are copied onto the connection only
 * there. The status and body come back together in an HttpResponse, and the stream and connection
 * are closed even when reading fails.
 */
package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.google.firebase.crashlytics.internal.Logger;

public class HttpGetRequest {

    private final String url;
    /**
     * Query parameters, read at each execute; the map's iteration order decides the order of the
     * pairs in the URL.
     */
    private final Map<String,String> params;
    /**
     * Filled by addHeader; adding a name that is already present replaces the earlier value.
     */
    private final Map<String,String> headers;

    public HttpGetRequest(String url, Map<String,String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins the entries as key=value pairs separated by '&'. The first pair is written before the
     * loop, so no separator leads the result. For {a=1, b=null} the result is "a=1&b=", and an
     * empty map gives an empty string. Keys and values are appended as given.
     */
    private String encodeParams(Map<String,String> params) {
        StringBuilder result = new StringBuilder();

        Iterator<Map.Entry<String,String>> entries = params.entrySet().iterator();

        if (!entries.hasNext()) {
            return "";
        }

        Map.Entry<String,String> entry = entries.next();
        result.append(entry.getKey()).append("=").append(entry.getValue() != null? entry.getValue(): "");

        while (entries.hasNext()) {
            entry = entries.next();
            result.append("&").append(entry.getKey()).append("=").append(entry.getValue() != null? entry.getValue(): "");
        }

        return result.toString();
    }

    private String appendQuery(String url,Map<String,String> params) {
        String query = encodeParams(params);

        if (query.isEmpty()) {
            return url;
        }

        if (url.contains("?")) {
            if (!url.endsWith("&"))
                query = "&" + query;
        } else {
            query = "?" + query;
        }

        return url + query;
    }
    /**
     * Reads to end of stream in 8192-char chunks and appends only the count read each time, so a
     * short final chunk adds no stale characters.
     */
    private String readStream(InputStream is)  throws IOException {
        Reader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] buf = new char[8192];
        StringBuilder ret = new StringBuilder();
        int count = 0;
        while ((count = rd.read(buf)) != -1) {
            ret.append(buf, 0, count);
        }
        return ret.toString();
    }
    public HttpResponse execute() throws IOException {
        String payload = null;
        InputStream inputStream = null;
        HttpsURLConnection conn = null;
        int responseCode;
        try {

            String url = appendQuery(this.url,params);

            Logger.getLogger().v("GET Request URL: " + url);
            URL urlObj = new URL(url);
            conn = (HttpsURLConnection)urlObj.openConnection();

            // Add timeouts to the connection
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");

            // Headers are applied after the method is set and before connect, because request
            // properties cannot be changed once the connection is made.
            for (Map.Entry<String,String> e:this.headers.entrySet()) {
                conn.addRequestProperty(e.getKey(),e.getValue());
            }

            conn.connect();

            // getInputStream throws IOException for error statuses, so a 4xx or 5xx body is read
            // from the error stream and the response reaches the caller as an HttpResponse.
            responseCode = conn.getResponseCode();

            inputStream = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            // getErrorStream can return null when the server sent no error body; the payload then
            // stays null.
            if (inputStream != null) {
                payload = readStream(inputStream);
            }
        } finally {
            // The stream is closed before disconnect, and both steps run whether or not reading
            // succeeded.
            if (inputStream != null)
                inputStream.close();
            if (conn != null)
                conn.disconnect();
        }

        return new HttpResponse(responseCode, payload);
    }

    /**
     * Returns this so that header calls can be chained before execute.
     */
    public HttpGetRequest addHeader(String name,String value) {
        headers.put(name,value);

        return this;
    }
}
