/*
 * Performs one HTTP GET per retrieve call, using a fresh DefaultHttpClient whose connect and read
 * timeouts come from configuration. A local-looking host gets the local timeout setting; any other
 * host gets the general one. The port string is converted to an int, with the handler's default
 * port passed as the fallback, and the response body is read as a String. Timeouts and other
 * exceptions become the FSC_ERROR option name rather than propagating, and the client's connection
 * manager is shut down in every case. Fields can be changed through setters, and retrieve reads
 * them at call time.
 */
package com.gartenix.agent.java.message_handler.webpage_get;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.enums.ResultCode;
import com.gartenix.agent.java.main.stratis.ConnectionProtocol;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.Conversions;
import com.gartenix.agent.java.util.logging.AgentLogger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Retrieves the content of the specified web page.
 *
 */
public class WebpageRetriever {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(WebpageRetriever.class);
    /**
     * A shared configuration instance that supplies both timeout values.
     */
    private static final AgentConfiguration CONFIG = DefaultConfiguration.getInstance();

    /**
     * The protocol used to retrieve the web page.
     */
    private ConnectionProtocol protocol;

    /**
     * The host where the web page lives.
     */
    private String host;

    /**
     * The port on the host where a responding service will deliver the web page.
     */
    private String port;

    /**
     * The page's path.
     */
    private String path;

    /**
     * Index 0 is the failure prefix, 1 is the "retrieve" log tag, and 2 is the timeout prefix.
     * Indexes 3 and 4 are the two names treated as local. Indexes 5 and 6 are the local and
     * general timeout defaults, and index 7 is the default port.
     */
    private static final String[] messages = {
            "Could not get the page: ",
            "retrieve",
            "Timed out connecting to ",
            "127.0.0.1",
            "localhost",
            "100",
            "500",
            "80",
    };

    /**
     * Creates a new WebpageRetriever.
     */
    public WebpageRetriever() {
        // With no arguments, the retriever targets HTTP on "localhost", port "80", with an empty
        // path.
        protocol = ConnectionProtocol.HTTP;
        host = messages[4];
        port = messages[7];
        path = "";
    }

    /**
     * Creates a new WebpageRetriever
     */
    public WebpageRetriever(final ConnectionProtocol aProtocol, final String aHost, final String aPort, final String aPath) {
        // Values are stored without checks. WebpageGetMessageHandler passes parameters that were
        // already defaulted and validated.
        protocol = aProtocol;
        host = aHost;
        port = aPort;
        path = aPath;
    }

    /**
     * Retrieves the content of the host, port, path.
     *
     * @return The content.
     */
    public String retrieve() throws Exception {
        final boolean enabled = WebpageGetMessageHandler.invocationCountingEnabled;
        // Stays "" when the response carries no entity.
        String response = "";
        // A new client per call means no connections are shared between retrievals. The finally
        // block shuts it down.
        final HttpClient httpClient = new DefaultHttpClient();
        // For example, "localhost" reads LOCAL_SOCKET_TIMEOUT_MILLISEC, passing "100", while
        // "example.org" reads SOCKET_TIMEOUT_MILLISEC, passing "500".
        final int timeout = getTimeoutFor(host);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        // The same value limits both establishing the connection and waiting for data on the
        // socket.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        // The protocol's name is the scheme. The port text is converted with DEFAULT_PORT passed
        // as the second argument.
        final HttpHost httpHost = new HttpHost(host, Conversions.convertToInt(port, WebpageGetMessageHandler.DEFAULT_PORT), protocol.getName());
        // The path is sent as the request target to httpHost, so it should not repeat the host.
        final HttpGet get = new HttpGet(path);
        try {
            final HttpResponse httpResponse = httpClient.execute(httpHost, get);
            final HttpEntity responseEntity = httpResponse.getEntity();
            if (responseEntity != null) {
                response = EntityUtils.toString(responseEntity);
            }
        } catch (ConnectTimeoutException e) {
            LOGGER.debug(messages[1], messages[2] + host);
            // A timeout and any other failure return the same code, so the result alone cannot
            // tell them apart. Only the debug log differs.
            response = ResultCode.FSC_ERROR.getOptionName();
        } catch (Exception e) {
            LOGGER.debug(messages[1], messages[0] + e.getMessage());
            response = ResultCode.FSC_ERROR.getOptionName();
        } finally {
            // Runs after success and after either catch, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }

        if (BaseMessageHandler.hitCount != 0) {
            WebpageGetMessageHandler.invocationCountingEnabled = !enabled;
        }
        return response;
    }

    /**
     * The accessors below read and replace the fields that the next retrieve call will use.
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ConnectionProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ConnectionProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * @return True if the host is a local host implying a local timeout should be used when exchanging with the host.
     */
    private boolean isLocalHost(final String host) {
        return host.equals(messages[4]) || host.equals(messages[3]);

    }

    /**
     * Figures out what the timeout should be given the specified host and returns it.
     *
     * @return A timeout, given the host.
     */
    private int getTimeoutFor(final String host) {
        // Local hosts use the local timeout key. Every other host falls through to the general
        // socket timeout key.
        if (isLocalHost(host)) {
            return CONFIG.getValueAsInt(ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, messages[5]);
        }
        return CONFIG.getValueAsInt(ConfigKey.SOCKET_TIMEOUT_MILLISEC, messages[6]);
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x35);
        }
        return chars;
    }

    private static String xorToString(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            char c = chars[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 93);
                break;
            case 1:
                c = (char) (c ^ 38);
                break;
            case 2:
                c = (char) (c ^ 28);
                break;
            case 3:
                c = (char) (c ^ 29);
                break;
            default:
                c = (char) (c ^ 53);
                break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
