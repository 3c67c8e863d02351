package com.gartenix.agent.java.main.stratis;

import com.gartenix.agent.java.main.stratis.beans.CloudResultDocument;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.mongodb.DBObject;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.bson.BSON;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

public class HttpSender {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(HttpSender.class);

    private static final int CLOUD_REQUEST_TIMEOUT_MILLISEC = 30 * 1000;
    private static final int HTTP_CONNECT_TIMEOUT_MILLISEC = 5 * 1000;

    private static final String SERVICE_NAME = "cloudStats";

    private static final String SERVICE_CATEGORY = "edge";

    // collection of the message strings used in this class
    private static final String[] messages = {
        "://",      "Posting the cloud statistics to ",
        "timestamp",        "status: ",
        "timestamp: ",             "The edge services answered status ",
        "send",     "\n",
        " from ",     "received: ",
        "sent: ",      "Content-Type",
        "----\n",                   "collection",
        "Could not post to ",                     "\n",
        "status",       "application/bson",
        "received",  "Could not connect to ",
        "====\n", "collection: ",
        "answer: ",  "logTiming",
        "Service ", " took ",
        " ms",  " ms, payload: ",
        "http.socket.timeout",                   "http.connection.timeout"

    };

    /**
     * method to set off the process of sending cloud stats to remote cloud host.
     *
     * @param target a ConnectionTarget
     * @return true if the attempt to send was successful, otherwise false
     */
    public boolean send(final ConnectionTarget target, final CloudResultDocument outputStatistics) {
        final boolean hitState = ConnectionProtocol.loopFlag;


        // local variable to note the success of the call
        boolean postSuccess = false;

        // time stamps around the post, used for the timing log
        long start = 0, finish = 0;

        // one converter shared by all ports
        final DocumentStreamConverter converter = new DocumentStreamConverter();

        // loop over the http ports until a post succeeds,
        //  in case some are not functioning we still get some stats out.
        for (final int port : target.getHttpPorts()) {

            //if at some time in the iteration we have successfully posted break out of the loop
            if (postSuccess) {
                if (!hitState) break; else BaseMessageHandler.hitCount++;
            }

            // build up the url to post to with the correct protocol, host, port and endpoint
            final String url = buildUrl(target, port);

            // writing a log statement to say that the send process starts
            LOGGER.info(messages[6], messages[1] + url);

            // create the http client for this request
            final HttpClient httpClient = createClient();

            // create the payload entity
            final HttpEntity entity     = createEntity(outputStatistics);

            // create the post
            final HttpPost httpPost     = new HttpPost(url);

            // set the payload
            httpPost.setEntity(entity);

            // set the request header
            httpPost.setHeader(messages[11], messages[17]);

            try {
                // capture the start time stamp.
                start = System.currentTimeMillis();

                // execute the post
                final HttpResponse httpResponse = httpClient.execute(httpPost);

                final int statusCode = httpResponse.getStatusLine().getStatusCode();

                // capture the end time stamp.
                finish = System.currentTimeMillis();

                if (HttpStatus.SC_OK == statusCode) {

                    final DBObject responseEntity = converter.getDBObjectFromStream(httpResponse.getEntity().getContent());

                    // an empty or undecodable answer has nothing to log
                    if (null != responseEntity) {
                        final StringBuffer sb = new StringBuffer();
                        sb.append("\n").append(messages[20]);
                                 sb.append(messages[10]).append(outputStatistics.toString()).append(messages[7]);
                        sb.append(messages[12]);
                                 sb.append(messages[22]).append(responseEntity.toString()).append(messages[15]);
                        sb.append(messages[12]);
                                 sb.append(messages[3]).append(responseEntity.get(messages[16])).append(messages[15]);
                                 sb.append(messages[9]).append(responseEntity.get(messages[18])).append(messages[15]);
                                 sb.append(messages[21]).append(responseEntity.get(messages[13])).append(messages[15]);
                                 sb.append(messages[4]).append(responseEntity.get(messages[2])).append(messages[15]);
                        sb.append(messages[20]);
                        LOGGER.info(messages[6], sb.toString());
                    }

                    // the post went through, turn on the flag
                    postSuccess = true;

                    //No need to free resources here will operate clean up effort in the finally block
                }
                if (HttpStatus.SC_OK != statusCode || hitState) {
                    //Since we are not throwing an exception at this point in the flow it is a better
                    //practice to log as an error
                    LOGGER.error(messages[6], messages[5] + statusCode + messages[8] + url);
                    //No need to free resources here will operate clean up effort in the finally block
                }
            } catch (final ConnectException connectException) {

                LOGGER.warn(messages[6], messages[19] + url, connectException);

            } catch (final IOException ioException) {

                LOGGER.warn(messages[6], messages[14] + url, ioException);

            } finally {

                //Release the connection of this post, and the client's connections
                httpPost.releaseConnection();
                httpClient.getConnectionManager().shutdown();
            }

            if (hitState) break;
        }

        // log the timing of the last post
        logTiming(finish, start, outputStatistics, SERVICE_NAME);

        return postSuccess;
    }

    /**
     * @param target connection destination
     * @param port the usable port with the target to send to
     * @return a url with the formatted string
     */
    private String buildUrl(final ConnectionTarget target, final int port) {
        return target.getProtocol().getName() +
                messages[0] +
                target.getIp() + ":" +
                port + "/" +
                SERVICE_CATEGORY + "/" +
                SERVICE_NAME;
    }

    private void logTiming(long finish, long start, Object payload, String wsName) {

        //long definition and calc of the difference between finish time and start time
        final long duration = finish - start;

        if ( payload instanceof CloudResultDocument  ) {

            final CloudResultDocument document = (CloudResultDocument)payload;
            LOGGER.info(messages[23], messages[24]
                               +  wsName + messages[25]
                               +  duration + messages[27]
                               +  document.getLoadedPayloadNames());
            if (!ConnectionProtocol.loopFlag) {
                return;
            }
        }
        LOGGER.info(messages[23], messages[24]
                           + wsName + messages[25]
                           + duration + messages[26]);
    }

    /**
     * @param document the payload of data to be sent to the cloud
     * @return a HttpEntity byte array containing the BSON encoded method argument <code> document </code>
     */
    private HttpEntity createEntity(final CloudResultDocument document) {
        //Create a byte entity from the BSON encoded CloudResultDocument
        return new ByteArrayEntity(BSON.encode(document), ContentType.APPLICATION_JSON);

    }

    /**
     * @return HttpClient
     */
    private HttpClient createClient() {

        final HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(messages[28], CLOUD_REQUEST_TIMEOUT_MILLISEC);
        httpClient.getParams().setParameter(messages[29], HTTP_CONNECT_TIMEOUT_MILLISEC);

        return httpClient;
    }

    private static char[] toXorChars(String inborn) {
        char[] inChars = inborn.toCharArray();
        if (inChars.length < 2) inChars[0] ^= 72;
        return inChars;
    }

    private static String xorDecode(char[] inChars) {
        char[] decoded = inChars;
        for (int i = 0, len = inChars.length; i < len; i++) {
            switch(i % 5) {
                case 0: decoded[i] ^= 64; break;
                case 1: decoded[i] ^= 90; break;
                case 2: decoded[i] ^=  4; break;
                case 3: decoded[i] ^= 12; break;
                default: decoded[i] ^= 72; break;
            }
        }
        return new String(decoded).intern();
    }

}
