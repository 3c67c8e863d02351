/*
 * Collects hardware and system facts for one host as ordered name/value maps and turns them into a
 * single-line XML capabilities document. Each add method appends one map to the CPU, interface,
 * memory or storage list, and setSystemDescription fills the one system description map. toXml
 * then walks all five in a fixed order and turns each map entry into a child element, with nesting
 * produced only by matching openTag and closeTag calls. When the static enabled flag is set, each
 * toXml call also increments a shared counter in HandlerState.
 */
package com.gartenix.agent.java.message_handler.agent_capabilities;

import com.gartenix.agent.java.message_handler.HandlerState;
import com.gartenix.agent.java.util.configuration.ConfigFileWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * toXml renders only what the lists and map hold at the moment it runs, so all entries must be
 * added before it is called. Calling it again renders the same entries again, because nothing is
 * cleared.
 */
public class CapabilitiesXmlWriter {

	/**
	 * The header is followed by no line break, and no other line break is ever appended, so the
	 * whole document comes out as one line.
	 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final char QUOTE = '"';

	public static final String DISCOVERY_TAG = "discovery";
	public static final String HOSTS_TAG = "hosts";
	/**
	 * HOST_START_TAG and HOST_END_TAG hold the same value "host", so the opening and closing host
	 * tags match.
	 */
	public static final String HOST_START_TAG = "host";
	public static final String HOST_END_TAG = "host";
	public static final String CAPABILITIES_TAG = "capabilities";

	public static final String CPUS_TAG = "cpus";
	public static final String CPU_TAG = "cpu";
	/**
	 * Several sections share the values "name" and "description". The add methods key their maps
	 * with SYSTEM_DESCRIPTION_NAME_TAG and SYSTEM_DESCRIPTION_DESCRIPTION_TAG, which carry the
	 * same strings, so the element names come out the same.
	 */
	public static final String CPU_NAME_TAG = "name";
	public static final String CPU_DESCRIPTION_TAG = "description";

	public static final String CPU_INDEX_TAG = "index";
	public static final String CPU_LOAD_OID_TAG = "loadOid";

	public static final String INTERFACES_TAG = "interfaces";
	public static final String INTERFACE_TAG = "interface";
	public static final String INTERFACE_NAME_TAG = "name";
	public static final String INTERFACE_DESCRIPTION_TAG = "description";
	public static final String INTERFACE_ADMIN_STATUS_TAG = "adminStatus";
	public static final String INTERFACE_OPERATIONAL_STATUS_TAG = "operationalStatus";
	public static final String INTERFACE_TYPE_TAG = "type";
	public static final String INTERFACE_INBOUND_ERRORS_OID_TAG = "inboundErrorsOid";
	public static final String INTERFACE_OUTBOUND_ERRORS_OID_TAG = "outboundErrorsOid";
	public static final String INTERFACE_INBOUND_TRAFFIC_OID_TAG = "inboundTrafficOid";
	public static final String INTERFACE_OUTBOUND_TRAFFIC_OID_TAG = "outboundTrafficOid";
	public static final String INTERFACE_ADMIN_STATUS_OID_TAG = "adminStatusOid";
	public static final String INTERFACE_OPERATIONAL_STATUS_OID_TAG = "operationalStatusOid";

	public static final String MEMORIES_TAG = "memories";
	public static final String MEMORY_TAG = "memory";
	public static final String MEMORY_NAME_TAG = "name";
	public static final String MEMORY_DESCRIPTION_TAG = "description";

	public static final String STORAGES_TAG = "storages";
	public static final String STORAGE_TAG = "storage";
	public static final String STORAGE_DESCRIPTION_TAG = "description";
	public static final String STORAGE_NAME_TAG = "name";
	public static final String STORAGE_MOUNT_TAG = "mount";
	public static final String STORAGE_TYPE_TAG = "type";
	public static final String STORAGE_TOTAL_SPACE_OID_TAG = "totalSpaceOid";
	public static final String STORAGE_USED_SPACE_OID_TAG = "usedSpaceOid";
	public static final String STORAGE_PUSED_SPACE_OID_TAG = "pusedSpaceOid";

	public static final String SYSTEM_DESCRIPTION_TAG = "systemDescription";
	public static final String SYSTEM_DESCRIPTION_DESCRIPTION_TAG = "description";
	public static final String SYSTEM_DESCRIPTION_UP_TIME_TAG = "upTime";
	public static final String SYSTEM_DESCRIPTION_CONTACT_TAG = "contact";
	public static final String SYSTEM_DESCRIPTION_NAME_TAG = "name";
	public static final String SYSTEM_DESCRIPTION_LOCATION_TAG = "location";
	public static final String SYSTEM_DESCRIPTION_ORGANIZATION_TAG = "organization";
	public static final String SYSTEM_DESCRIPTION_DESCRIPTION_OID_TAG = "descriptionOid";
	public static final String SYSTEM_DESCRIPTION_UP_TIME_OID = "upTimeOid";
	public static final String SYSTEM_DESCRIPTION_CONTACT_OID = "contactOid";
	public static final String SYSTEM_DESCRIPTION_NAME_OID = "nameOid";
	public static final String SYSTEM_DESCRIPTION_LOCATION_OID = "locationOid";

	public static final String MEMORY_STORAGE_TYPE_TAG = "storageType";
	public static final String MEMORY_TOTAL_SPACE_OID_TAG = "totalSpaceOid";
	public static final String MEMORY_FREE_SPACE_OID_TAG = "freeSpaceOid";

	private static String TAG_START = "<";
	private static String TAG_CLOSE = ">";

	private static String TAG_END = "</";
	private static String EMPTY_TAG_CLOSE = "/>";

	/**
	 * Every map here comes from newEntryMap, so its entries come out in the order they were first
	 * put. For a CPU that order is name, description, index, loadOid.
	 */
	private final Map<String, String> systemDescription;
	private final List<Map<String, String>> storages;
	private final List<Map<String, String>> memories;
	private final List<Map<String, String>> interfaces;
	private final List<Map<String, String>> cpus;

	public CapabilitiesXmlWriter(){
		cpus = new ArrayList<Map<String, String>>();
		interfaces = new ArrayList<Map<String, String>>();
		memories = new ArrayList<Map<String, String>>();
		storages = new ArrayList<Map<String, String>>();

		// systemDescription starts empty, so toXml emits an empty systemDescription element when
		// setSystemDescription was never called.
		systemDescription = newEntryMap();
	}
	public void addCpu(String name, String description, Integer idx, String loadOid){

		final Map<String, String> attributes = newEntryMap();
		attributes.put(SYSTEM_DESCRIPTION_NAME_TAG, name);
		attributes.put(SYSTEM_DESCRIPTION_DESCRIPTION_TAG, description);
		// A null idx throws NullPointerException here, before cpus.add, so that CPU is not
		// recorded. A non-null idx such as 3 is stored as "3".
		attributes.put(CPU_INDEX_TAG, idx.toString());
		attributes.put(CPU_LOAD_OID_TAG, loadOid);

		// No duplicate check is made, so adding the same CPU twice yields two cpu elements.
		cpus.add(attributes);
	}

	public void addInterface(String name, String description, String adminStatus, String operationalStatus, String interfaceType, String inboundErrorsOid, String outboundErrorsOid, String inboundTrafficOid, String  outboundTrafficOid, String adminStatusOid, String operationalStatusOid){

		// The eleven values are put in parameter order, so each interface element lists its
		// children from name and description through to operationalStatusOid in that same order.
		final Map<String, String> attributes = newEntryMap();
		attributes.put(SYSTEM_DESCRIPTION_NAME_TAG, name);
		attributes.put(SYSTEM_DESCRIPTION_DESCRIPTION_TAG, description);
		attributes.put(INTERFACE_ADMIN_STATUS_TAG, adminStatus);
		attributes.put(INTERFACE_OPERATIONAL_STATUS_TAG, operationalStatus);
		attributes.put(INTERFACE_TYPE_TAG, interfaceType);
		attributes.put(INTERFACE_INBOUND_ERRORS_OID_TAG, inboundErrorsOid);
		attributes.put(INTERFACE_OUTBOUND_ERRORS_OID_TAG, outboundErrorsOid);
		attributes.put(INTERFACE_INBOUND_TRAFFIC_OID_TAG, inboundTrafficOid);
		attributes.put(INTERFACE_OUTBOUND_TRAFFIC_OID_TAG, outboundTrafficOid);
		attributes.put(INTERFACE_ADMIN_STATUS_OID_TAG, adminStatusOid);
		attributes.put(INTERFACE_OPERATIONAL_STATUS_OID_TAG, operationalStatusOid);

		interfaces.add(attributes);
	}

	public void addMemory(String name, String description, String storageType, String totalSpaceOid, String freeSpaceOid){

		// The keys come from storage and memory constants whose values are name, description,
		// type, totalSpaceOid and freeSpaceOid, and these become the child element names of each
		// memory.
		final Map<String, String> attributes = newEntryMap();
		attributes.put(SYSTEM_DESCRIPTION_NAME_TAG, name);
		attributes.put(SYSTEM_DESCRIPTION_DESCRIPTION_TAG, description);
		attributes.put(STORAGE_TYPE_TAG, storageType);
		attributes.put(STORAGE_TOTAL_SPACE_OID_TAG, totalSpaceOid);
		attributes.put(MEMORY_FREE_SPACE_OID_TAG, freeSpaceOid);

		memories.add(attributes);
	}
	public void addStorage(String name, String description, String mount, String type, String totalSpaceOid, String usedSpaceOid, String pUsedSpaceOid){

		// Null or empty arguments, such as a missing mount point, are stored as they are and later
		// rendered as self-closing elements like <mount/>.
		final Map<String, String> attributes = newEntryMap();
		attributes.put(SYSTEM_DESCRIPTION_NAME_TAG, name);
		attributes.put(SYSTEM_DESCRIPTION_DESCRIPTION_TAG, description);
		attributes.put(STORAGE_MOUNT_TAG, mount);
		attributes.put(STORAGE_TYPE_TAG, type);
		attributes.put(STORAGE_TOTAL_SPACE_OID_TAG, totalSpaceOid);
		attributes.put(STORAGE_USED_SPACE_OID_TAG, usedSpaceOid);
		attributes.put(STORAGE_PUSED_SPACE_OID_TAG, pUsedSpaceOid);

		storages.add(attributes);
	}

	public void setSystemDescription(
		String systemDescription, Integer upTime, String systemContact, String systemName,
		String systemLocation, String systemOrganization,
		String systemDescriptionOid, String upTimeOid, String systemContactOid, String systemNameOid,
		String systemLocationOid
	)
	{
		// Calling this again overwrites every value but keeps the original key order, because
		// re-putting an existing key in a LinkedHashMap does not move it.
		this.systemDescription.put(SYSTEM_DESCRIPTION_DESCRIPTION_TAG, systemDescription);
		// A null upTime throws NullPointerException here after the description key has already
		// been written, which leaves the map partly updated.
		this.systemDescription.put(SYSTEM_DESCRIPTION_UP_TIME_TAG, upTime.toString());
		this.systemDescription.put(SYSTEM_DESCRIPTION_CONTACT_TAG, systemContact);
		this.systemDescription.put(SYSTEM_DESCRIPTION_NAME_TAG, systemName);
		this.systemDescription.put(SYSTEM_DESCRIPTION_LOCATION_TAG, systemLocation);
		this.systemDescription.put(SYSTEM_DESCRIPTION_ORGANIZATION_TAG, systemOrganization);
		this.systemDescription.put(SYSTEM_DESCRIPTION_DESCRIPTION_OID_TAG, systemDescriptionOid);
		this.systemDescription.put(SYSTEM_DESCRIPTION_UP_TIME_OID, upTimeOid);
		this.systemDescription.put(SYSTEM_DESCRIPTION_CONTACT_OID, systemContactOid);
		this.systemDescription.put(SYSTEM_DESCRIPTION_NAME_OID, systemNameOid);
		this.systemDescription.put(SYSTEM_DESCRIPTION_LOCATION_OID, systemLocationOid);
	}

	public StringBuffer toXml() {
		// enabled is read once before building, so its value at entry decides whether this call is
		// counted, even if it changes while the XML is built.
		final boolean wasEnabled = enabled;

		// create the XML
		StringBuffer xml = new StringBuffer();
		xml.append(XML_HEADER);

		// The four wrappers are opened outermost first here and closed in reverse order below.
		// Between them the capabilities element holds, in order, cpus, interfaces, memories,
		// storages and systemDescription.
		xml.append(openTag(DISCOVERY_TAG));
		xml.append(openTag(HOSTS_TAG));
		xml.append(openTag(HOST_START_TAG));
		xml.append(openTag(CAPABILITIES_TAG));

		// An empty list still emits its wrapper, so a writer with no CPUs produces <cpus></cpus>.
		appendList(xml, CPUS_TAG, CPU_TAG, cpus);
		appendList(xml, INTERFACES_TAG, INTERFACE_TAG, interfaces);
		appendList(xml, MEMORIES_TAG, MEMORY_TAG, memories);
		appendList(xml, STORAGES_TAG, STORAGE_TAG, storages);
		appendMap(xml, SYSTEM_DESCRIPTION_TAG, systemDescription);

		xml.append(closeTag(CAPABILITIES_TAG));
		xml.append(closeTag(HOST_END_TAG));
		xml.append(closeTag(HOSTS_TAG));
		xml.append(closeTag(DISCOVERY_TAG));

		// The counter is incremented only after the XML has been fully built.
		if (wasEnabled) {
			HandlerState.flag++;
		}

		// Each call builds and returns a new buffer, so a caller can append to it without
		// affecting later calls.
		return xml;
	}

	/**
	 * Opens parent, writes one child element per map in list order, then closes parent. For
	 * example, two storages give <storages><storage>…</storage><storage>…</storage></storages>.
	 */
	protected static void appendList(final StringBuffer xml, final String parent, final String child, final List<Map<String, String>> list) {
		xml.append(openTag(parent));
		for (final Map<String, String> entry : list) {
			appendMap(xml, child, entry);
		}
		xml.append(closeTag(parent));
	}

	protected static void appendMap(final StringBuffer xml, final String parent, final Map<String, String> map) {
		xml.append(openTag(parent));
		// Iteration follows the map's own order, which is insertion order for maps made by
		// newEntryMap.
		for (final Map.Entry<String, String> entry : map.entrySet()) {
			xml.append(element(entry.getKey(), entry.getValue()));
		}
		xml.append(closeTag(parent));
	}

	protected static String element(final String tag, final String value) {
		// Null and empty values both become a self-closing tag: element("mount", "") returns
		// "<mount/>", while element("name", "eth0") returns "<name>eth0</name>".
		if (null == value || value.isEmpty()) {
			return emptyTag(tag);
		}
		// markup characters in a name or description are escaped
		return openTag(tag) + ConfigFileWriter.escape(value) + closeTag(tag);
	}

	protected static String emptyTag(final String tag) {
		return TAG_START+tag+EMPTY_TAG_CLOSE;
	}

	/**
	 * The tag name is inserted without escaping; here it always comes from the class constants,
	 * either directly or as map keys.
	 */
	protected static String openTag(final String tag){
		return TAG_START+tag+TAG_CLOSE;
	}

	protected static String closeTag(final String tag){
		return TAG_END+tag+TAG_CLOSE;
	}

	/**
	 * LinkedHashMap keeps the element order in the XML stable and matching the order of the put
	 * calls, which a HashMap would not guarantee.
	 */
	private Map<String, String> newEntryMap() {
		return new LinkedHashMap<String, String>();
	}

	private static char[] toCharBuffer(String s){

		final char[] result = s.toCharArray();
		if (result.length < 2){
			result[0] ^= 0x41;
		}

		return result;
	}

	private static String xorCharsToString(final char[] s)
	{
		char[] chs = s;
		for (int i = 0, k = chs.length; i < k; i++) {
			final char ch = chs[i];

			char c;
			switch(i % 5) {
				case 0:
					c = (char)(ch ^ 64);
					break;
				case 1:
					c = (char)(ch ^ 106);
					break;
				case 2:
					c = (char)(ch ^ 19);
					break;
				case 3:
					c = (char)(ch ^ 80);
					break;
				default:
					c = (char)(ch ^ 65);
			}

			chs[i] = c;

		}
		return new String(chs).intern();
	}

	/**
	 * When set, each toXml call is counted in HandlerState.flag.
	 */
	public static boolean enabled;
}
