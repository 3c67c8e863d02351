package com.gartenix.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.bson.BSONObject;
import org.bson.BasicBSONDecoder;
import org.bson.BasicBSONEncoder;
import org.bson.BasicBSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the cloud's edge-services receiver (not rebuilt), to which the agent's
 * cloud-statistics mode posts its BSON result documents at
 * http://CLOUD_IP:PORT/edge/cloudStats. It listens on 127.0.0.1, decodes every document it
 * receives, keeps it (and appends it as a line of JSON to the record file, when one is given),
 * and answers 200 with a BSON document (status, received, collection, timestamp); while the
 * refuse file exists it answers 503 instead.
 *
 * usage: EdgeServicesReceiver PORT [RECORD_FILE [REFUSE_FILE]]
 */
public class EdgeServicesReceiver {

	private final HttpServer server;
	private final List<BSONObject> received = new ArrayList<BSONObject>();
	private final File record;
	private final File refuse;

	public EdgeServicesReceiver(int port, File record, File refuse) throws IOException {
		this.record = record;
		this.refuse = refuse;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/edge/cloudStats", this::handle);
		server.start();
	}

	public synchronized List<BSONObject> getReceived() {
		return new ArrayList<BSONObject>(received);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		BSONObject document = new BasicBSONDecoder().readObject(body);
		int count;
		synchronized (this) {
			received.add(document);
			count = received.size();
		}
		if (null != record) {
			Files.write(record.toPath(), (document.toString() + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		if (null != refuse && refuse.exists()) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		BasicBSONObject answer = new BasicBSONObject("status", "OK").append("received", count)
				.append("collection", document.get("collection")).append("timestamp", System.currentTimeMillis());
		byte[] bytes = new BasicBSONEncoder().encode(answer);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new EdgeServicesReceiver(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null,
				args.length > 2 ? new File(args[2]) : null);
	}
}
