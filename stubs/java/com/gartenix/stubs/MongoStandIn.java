package com.gartenix.stubs;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB server: Maven's mongo-java-server with an in-memory backend, whose
 * serverStatus lacks the sections mongostat reads. This backend supplies them from what it
 * does itself: opcounters counted from the commands it handles, the open connections, the
 * JVM's memory, and the global lock's total time since start (an in-memory server that never
 * locks: lock time, queues and page faults stay 0).
 *
 * usage: MongoStandIn PORT   (listens on 127.0.0.1)
 */
public class MongoStandIn extends MemoryBackend {

	private final long start = System.currentTimeMillis();
	private final Map<String, AtomicLong> opcounters = new ConcurrentHashMap<String, AtomicLong>();
	private final Set<Channel> connections = ConcurrentHashMap.newKeySet();

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		connections.add(channel);
		String counter = "find".equals(command) ? "query" : "getMore".equals(command) ? "getmore" : command;
		if (!counter.matches("insert|query|update|delete|getmore")) {
			counter = "command";
		}
		opcounters.computeIfAbsent(counter, name -> new AtomicLong()).incrementAndGet();
		return super.handleCommand(channel, database, command, query);
	}

	@Override
	public void handleClose(Channel channel) {
		connections.remove(channel);
		super.handleClose(channel);
	}

	@Override
	public Document getServerStatus() {
		Document status = super.getServerStatus();
		long uptimeMillis = System.currentTimeMillis() - start;
		Document counters = new Document();
		for (String name : new String[] { "insert", "query", "update", "delete", "getmore", "command" }) {
			AtomicLong value = opcounters.get(name);
			counters.append(name, null == value ? 0L : value.get());
		}
		Runtime runtime = Runtime.getRuntime();
		status.append("uptimeMillis", uptimeMillis);
		status.append("opcounters", counters);
		status.append("connections", new Document("current", connections.size()).append("available", 1000));
		status.append("mem", new Document("resident", (runtime.totalMemory() - runtime.freeMemory()) >> 20)
				.append("virtual", runtime.totalMemory() >> 20).append("mapped", 0L));
		status.append("globalLock", new Document("totalTime", uptimeMillis * 1000).append("lockTime", 0L)
				.append("currentQueue", new Document("readers", 0).append("writers", 0))
				.append("activeClients", new Document("readers", 0).append("writers", 0)));
		status.append("extra_info", new Document("page_faults", 0L));
		return status;
	}

	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new MongoStandIn());
		server.bind("127.0.0.1", port);
		return server;
	}

	public static void main(String[] args) {
		start(Integer.parseInt(args[0]));
	}
}
