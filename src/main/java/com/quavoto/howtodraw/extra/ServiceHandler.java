/*
 * Makes one blocking HTTP request with HttpURLConnection and returns the whole reply as a UTF-8
 * string. Only method 1 writes a form body; any other value sends no body with the default GET.
 */
package com.quavoto.howtodraw.extra;

import com.nostra13.universalimageloader.utils.IoUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServiceHandler {
    /**
     * Sends params URL-encoded in the body of a POST (method 1) to url and returns the reply's
     * body, or null when the call fails.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (method == 1) {
                StringBuilder body = new StringBuilder();
                // Each pair becomes name=value, both parts percent-encoded, joined by '&'; fname
                // "my cat" and pass "x" give fname=my+cat&pass=x. A null params list throws inside
                // the try and yields null.
                for (NameValuePair param : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                // Must be set before getOutputStream is called.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws for a status of 400 or above, so a refused request also
            // returns null.
            IoUtils.copyStream(connection.getInputStream(), reply, null);
            connection.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
