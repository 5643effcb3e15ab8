/*
 * Sends JSON requests to the server by two routes, and both routes add the auth token and
 * object-id headers. One route opens an HttpURLConnection, optionally through the proxy, writes
 * the body and reads the reply into a ServerResponse. The other route uses the shared static
 * HttpClient and returns the status code and body in a map. A synchronized getInstance creates the
 * single instance on first use, and that instance holds the Config that supplies the object id.
 */
package com.melbevan.ecu.il.server;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ServerResponse;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.HashMap;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpConnection {

    private static final Logger log = LoggerFactory.getLogger(HttpConnection.class);

    static final String POST = "POST";
    static final String GET = "GET";
    static HttpConnection instance = null;
    final Config config;
    private final static HttpClient httpClient = HttpClient.newBuilder().build();

    private HttpConnection(Config config) {
        this.config = config;
    }

    public synchronized static HttpConnection getInstance() {
        if (instance == null) {
            instance = new HttpConnection(Config.getInstance());
        }
        return instance;
    }


    /**
     * Returns null only for a null connection. An errorCode header wins over the status: its code
     * and the message header are returned without reading the body. For status 200 each body line
     * is followed by '\r', so "a\nb" becomes "a\rb\r". Any other status gives an empty
     * ServerResponse, and an exception during the read returns whatever was set so far.
     */
    public static ServerResponse getResponse(HttpURLConnection connection) {

        if (Objects.isNull(connection)) {
            return null;
        }

        StringBuilder response = new StringBuilder();
        ServerResponse serverResponse = new ServerResponse();
        try {

            String errorCode = connection.getHeaderField("errorCode");
            if (Objects.nonNull(errorCode)) {
                serverResponse.setErrorCode(errorCode);
                serverResponse.setErrorMessage(connection.getHeaderField("message"));
                return serverResponse;
            }

            log.info("Server response code: " + connection.getResponseCode());

            if (connection.getResponseCode() == 200) { //Success
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                serverResponse.setResponseCode(connection.getResponseCode());
                serverResponse.setResponseMessage(response.toString());
                rd.close();
            }

        } catch (Exception e) {
            log.error("Get response error ", e);
        }
        return serverResponse;
    }

    /**
     * Returns null on any failure. This includes getConnection having returned null, which makes
     * the first setRequestProperty throw. When urlParameters is null, no body is written.
     */
    ServerResponse execute(final String targetURL, final String urlParameters, final String method) {
        log.info("Request:" + urlParameters);
        HttpURLConnection connection = null;
        try {

            connection = getConnection(targetURL, method);
            connection.setRequestProperty(Constants.TOKEN_HEADER, CommonUtil.getAuthToken());
            connection.setRequestProperty(Constants.OBJECT_ID_HEADER, config.getObjectId());

            //Send request
            if (Objects.nonNull(urlParameters)) {
                connection.setRequestProperty("Content-Length",
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("charset", "utf-8");
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.write(urlParameters.getBytes(Charset.forName("utf-8")));
                wr.close();
            }

            // The body is read fully here, before the finally block disconnects.
            return getResponse(connection);

        } catch (Exception e) {
            log.error("Execute error ", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null if URL parsing or connection setup fails, so execute must handle a null.
     */
    private HttpURLConnection getConnection(final String targetURL, final String method) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constants.PROXY_HOST, Constants.PROXY_PORT));
            // The proxy object is built every time but is used only when the proxy constant is
            // enabled.
            URLConnection urlConnection = Constants.IS_PROXY_ENABLE ? url.openConnection(proxy) : url.openConnection();
            connection = (HttpURLConnection) urlConnection;
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            // Output must be enabled so that execute can get the output stream and write a body.
            connection.setDoOutput(true);

        } catch (Exception e) {
            log.error("get connection error ", e);
        }
        return connection;
    }

    /**
     * Unlike execute, this method passes failures and timeouts to the caller as exceptions, and it
     * returns every status code, not just 200. Each request waits at most five seconds for a
     * response.
     */
    public HashMap<String, String> getResponse(final String requestURL, final String method, final String requestBody) throws Exception {

        log.info(" Request URL {}", requestURL);
        HashMap<String, String> localResponse = new HashMap<>();
        HttpRequest request = HttpRequest.newBuilder().method(method, HttpRequest.BodyPublishers.ofString(requestBody))
                .uri(URI.create(requestURL))
                .setHeader(Constants.TOKEN_HEADER, CommonUtil.getAuthToken())
                .setHeader(Constants.OBJECT_ID_HEADER, config.getObjectId())
                .setHeader("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(5)).build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

        // The status is stored as text, so 404 becomes "404" under the response code key.
        localResponse.put(Constants.RESPONSE_CODE, String.valueOf(response.statusCode()));
        localResponse.put(Constants.RESPONSE_STRING, response.body());
        return localResponse;
    }
}
