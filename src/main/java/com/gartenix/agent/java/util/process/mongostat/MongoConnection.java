/*
 * Holds the settings for one MongoDB connection and opens it. connectAndAuthenticate builds a
 * MongoClient with a five-second server selection timeout, passing credentials only when the user
 * name is non-empty, and checks the link with a ping. Any failure is logged, the client closed and
 * null returned, so callers must test the result before use. The client stays in a field until
 * close releases it, and executeCommand runs a single-key command on a DB returned earlier.
 */
package com.gartenix.agent.java.util.process.mongostat;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoSecurityException;
import com.mongodb.MongoSocketException;
import com.mongodb.ServerAddress;

public class MongoConnection {

	/**
	 * Texts used by position: 4, 5 and 6 are the default host, database and port; 7 to 11 build
	 * toString.
	 */
	private static final String[] messages = new String[] { 
		"Unknown MongoDB host",
		"Could not connect to MongoDB: ",
		"connectAndAuthenticate",
		"MongoDB refused the credentials",
		"127.0.0.1",
		"admin",
		"27017",
		"MongoConnection [host=",
		", user=",
		", port=",
		", password=",
		", db="};
	
	private static AgentLogger LOGGER = AgentLogger
			.getLogger(MongoConnection.class);

	protected String host;

	protected int port;

	protected String db;

	protected String user;

	protected String password;

	protected MongoClient mongoClient;

	/**
	 * Host and database are fixed to the loopback address and admin; only password, port and user
	 * come from configuration, the port defaulting to 27017.
	 */
	public MongoConnection(AgentConfiguration configuration) {
		this.host = messages[4];
		this.db = messages[5];
		this.password = configuration.getValueAsString(ConfigKey.MONGO_PASSWORD);
		this.port = configuration.getValueAsInt(ConfigKey.MONGO_PORT, messages[6]);
		this.user = configuration.getValueAsString(ConfigKey.MONGO_USER);

	}

	public MongoConnection(String host, int port, String db, String user,
			String password) {
		super();
		this.host = host;
		this.port = port;
		this.db = db;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// The password is shown as "****" when set and as null when not.
		return messages[7] + 
				host + messages[9] + 
				port + messages[11] + 
				db + messages[8] +
				user + messages[10] + 
				(null == password ? null : "****") + "]";
	}

	public DB connectAndAuthenticate() {
		DB mongoDB = null;
		try {
			MongoClientOptions options = MongoClientOptions.builder().serverSelectionTimeout(5000).build();
			// A null user, or a null password with a non-empty user, throws a NullPointerException
			// here, which the generic catch below logs before returning null.
			mongoClient = user.isEmpty() ? new MongoClient(new ServerAddress(host, port), options)
					: new MongoClient(new ServerAddress(host, port),
							MongoCredential.createCredential(user, db, password.toCharArray()), options);
			mongoDB = mongoClient.getDB(db);
			try {
				// The ping forces a round trip, so refused credentials show up here as
				// MongoSecurityException; the DB is then discarded and the client closed.
				mongoDB.command("ping");
			} catch (MongoSecurityException e) {
				mongoDB = null;
				LOGGER.warn(messages[2], messages[3]);
				close();
			}
		} catch (MongoSocketException e) {
			mongoDB = null;
			LOGGER.warn(messages[2], messages[0]);
			close();
		} catch (Exception e) {
			mongoDB = null;
			LOGGER.warn(messages[2], messages[1] + e.getMessage());
			close();
		}
		return mongoDB;
	}

	/**
	 * Nulling the field makes repeated calls harmless; every failure path in
	 * connectAndAuthenticate calls this.
	 */
	public void close() {
		if (null != mongoClient) {
			mongoClient.close();
			mongoClient = null;
		}
	}

	public CommandResult executeCommand(DB mongoDB, String command) {
		// Builds the document {command: 1}; for example "ping" becomes {ping: 1}.
		BasicDBObject cmdObj = new BasicDBObject(command, 1);
		return mongoDB.command(cmdObj);
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0x2e;
		return chars;
	}

	private static String decodeChars(char[] chars) {
		for (int i = 0, size = chars.length; i < size; i++) {
			switch(i % 5) {
			case 0: chars[i] = (char) (chars[i] ^ 0x3C);break;
			case 1: chars[i] = (char) (chars[i] ^ 0x6F);break;
			case 2: chars[i] = (char) (chars[i] ^ 0x56);break;
			case 3: chars[i] = (char) (chars[i] ^ 0x53);break;
			default: chars[i] = (char) (chars[i] ^ 0x2e);
			}
		}
		return new String(chars).intern();
	}

}
