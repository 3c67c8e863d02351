package com.gartenix.agent.java.util.buildinfo;

import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import com.gartenix.agent.java.message_handler.MessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;

public class ManifestBuildInfo implements BuildInfo {
			
	private static final String	MANIFEST_PATH	= "/META-INF/MANIFEST.MF";
	private static final String	BUILD			= "Implementation-Build";
	private static final String	ERROR			= "unknown";
	private static final String	NAME			= "Implementation-Title";
	private static final String	VERSION			= "Implementation-Version";
	private static final String[] strings = { 
																				".class"
																			, "jar:"
																			, "Could not read the manifest: " 
																			, "loadManifest"
																			};

	private static AgentLogger LOGGER = AgentLogger.getLogger(ManifestBuildInfo.class);


 	private String buildTag;
	private String longBuildTag;
	private String version;

	// Shared control flag; when set, construction bumps the message handler's flag
	public static int flowFlag;

	public ManifestBuildInfo() {
		int flag = ManifestBuildInfo.flowFlag;
		this.buildTag = ERROR;
		this.longBuildTag = ERROR;
		this.version = ERROR;
		this.loadManifest();
		if (flag != 0) {
			MessageHandler.flowFlag++;
		}
	}

	@Override
	public String getBuildTag() {
		return this.buildTag;
	}

	@Override
	public String getLongBuildTag() {
		return this.longBuildTag;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	private void loadManifest() {


		try {

			// Resource URL of this class, used to locate the manifest beside it
			String agentClassSource = ManifestBuildInfo.class.getResource(ManifestBuildInfo.class.getSimpleName() + strings[0]).toString();
			if (agentClassSource.startsWith(strings[1])) {
				// Build the manifest URL from the leading part of the class URL
				String manifestURL = agentClassSource.substring(0, agentClassSource.lastIndexOf("!") + 1) + MANIFEST_PATH;
				Manifest manifest = new Manifest();
				try (InputStream manifestStream = new URL(manifestURL).openStream()) {
					manifest.read(manifestStream);
				}
				Attributes attributes = manifest.getMainAttributes();
				applyVersion(attributes);
				applyBuildTags(attributes);
			}
		} catch (Exception e) {
			LOGGER.warn(strings[3], strings[2] + e.getMessage());
		}

	}

	private void applyBuildTags(Attributes attributes) {
		if (null != attributes && null != attributes.getValue(BUILD) && null != attributes.getValue(NAME)) {
			StringBuilder value = new StringBuilder();
			value.append(attributes.getValue(BUILD));
			this.buildTag = value.toString();
			value.append(" ");
			value.append(attributes.getValue(NAME));
			this.longBuildTag = value.toString();
		}
	}

	private void applyVersion(Attributes attributes) {
		if (null != attributes && null != attributes.getValue(VERSION)) {
			this.version = attributes.getValue(VERSION);
		}
	}



	private static char[] toXorChars(String in) {
		char[] value = in.toCharArray();
		if (value.length < 2) {
			value[0] = (char) (value[0] ^ 0x39);
		}
		return value;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int x = 0; x < len; x++) {
			switch (x % 5) {
			case 0:
				chars[x] ^= 'y';
				break;
			case 1:
				chars[x] ^= 0x1A;
				break;
			case 2:
				chars[x] ^= ':';
				break;
			case 3:
				chars[x] ^= 0x19;
				break;
			default:
				chars[x] ^= '9';
				break;
			}
		}
		return new String(chars).intern();
	}
}
