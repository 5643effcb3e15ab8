/*
 * Sends JSON requests over HttpURLConnection, turns the replies into ServerResponse objects, and
 * tests whether a host or URL can be reached. A request goes through execute, which asks
 * getConnection for a connection that already has its method, JSON headers and optional proxy set.
 * execute then adds the auth token and object id headers, writes the body, reads the reply through
 * getResponse and disconnects in a finally block. The single instance from getInstance holds the
 * Config whose object id goes into every request. isInternetAvailable chooses a URL-based or an
 * IP-based reachability test from the form of its argument.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ServerResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * To post JSON data over HTTP
 */
public class HttpConnection {
    /**
     * Method names meant for the method argument of execute and getConnection.
     */
    static final String POST = "POST", GET = "GET";
    private static Logger logger = LoggerFactory.getLogger(HttpConnection.class);
    private static HttpConnection instance;
    final Config config;

    private HttpConnection(Config config) {
        this.config = config;
    }

    /**
     * Creates the one shared instance on first use. It is synchronized so that concurrent first
     * calls cannot build two, and Config.getInstance is read only on that first call.
     */
    public synchronized static HttpConnection getInstance() {
        if (Objects.isNull(instance)) {
            instance = new HttpConnection(Config.getInstance());
        }
        return instance;
    }

    /**
     * An errorCode header ends the work early: only that code and the message header are copied,
     * and neither the status nor the body is read. Otherwise the body is read only for status 200,
     * with each line followed by a carriage return, so lines a and b give a\rb\r. Any other status
     * returns an empty ServerResponse. Exceptions are printed and whatever was filled so far is
     * returned; a null connection gives null.
     */
    public static ServerResponse getResponse(HttpURLConnection connection) {
        if (Objects.isNull(connection)) return null;
        StringBuilder response = new StringBuilder();
        ServerResponse serverResponse = new ServerResponse();
        try {
            String errorCode = connection.getHeaderField("errorCode");
            if (Objects.nonNull(errorCode)) {
                serverResponse.setErrorCode(errorCode);
                serverResponse.setErrorMessage(connection.getHeaderField("message"));
                return serverResponse;
            }
            logger.info("Server response code: " + connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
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
            e.printStackTrace();
        }
        return serverResponse;
    }

    ServerResponse execute(String targetURL, String urlParameters, String method) {
        logger.info("Request:" + urlParameters);
        HttpURLConnection connection = null;
        try {
            // getConnection returns null when it fails, so the header call below then throws and
            // execute returns null.
            connection = getConnection(targetURL, method);
            connection.setRequestProperty(Constants.TOKEN_HEADER, CommonUtil.getAuthToken());
            connection.setRequestProperty(Constants.OBJECT_ID_HEADER, config.getObjectId());
            if (Objects.nonNull(urlParameters)) {
                // Headers must be set before getOutputStream, because opening the stream starts
                // the request. A null body skips this block and sends headers only.
                connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("charset", "utf-8");
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(urlParameters.getBytes(Charset.forName("utf-8")));
                wr.close();
            }
            // The reply is read fully into a string here, before the finally block disconnects.
            return getResponse(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private HttpURLConnection getConnection(String targetURL, String method) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(targetURL);

            final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constants.PROXY_HOST, Constants.PROXY_PORT));
            // The proxy is built on every call but used only when Constants.IS_PROXY_ENABLE is
            // set.
            URLConnection urlConnection = Constants.IS_PROXY_ENABLE ? url.openConnection(proxy) : url.openConnection();

            connection = (HttpURLConnection) urlConnection;

            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            // Output is enabled so that execute can write a request body.
            connection.setDoOutput(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * A non-null argument containing http goes to the URL test; anything else, null included, is
     * treated as a host name or IP address.
     */
    public Boolean isInternetAvailable(String urlToCheck) {
        return Objects.nonNull(urlToCheck) && urlToCheck.contains("http") ?
                this.urlBasedInternetCheck(urlToCheck) : ipBasedInternetCheck(urlToCheck);
    }

    private boolean ipBasedInternetCheck(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            // Waits at most 8000 milliseconds. An unresolvable name or any other exception counts
            // as unreachable.
            return address.isReachable(8000);
        } catch (Exception e) {
            logger.info("IP based Internet status check got exception");
            return false;
        }
    }

    public Boolean urlBasedInternetCheck(String urlToCheck) {
        try {
            URL url = new URL(urlToCheck);
            final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constants.PROXY_HOST, Constants.PROXY_PORT));
            URLConnection urlConnection = Constants.IS_PROXY_ENABLE ? url.openConnection(proxy) : url.openConnection();
            // Only the connection is opened; no request is written and no reply is read. Success
            // therefore means a connection was accepted, and any exception gives false.
            urlConnection.connect();
            if (urlConnection instanceof HttpURLConnection) ((HttpURLConnection) urlConnection).disconnect();
            return true;
        } catch (Exception e) {
            logger.info("url based Internet status check got exception");
            return false;
        }
    }
}
