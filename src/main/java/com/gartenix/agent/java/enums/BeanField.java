package com.gartenix.agent.java.enums;

/**
 * The field names of the cloud statistics document.
 */
public enum BeanField implements Named {
	IP("ip"),
	COLLECTION("collection"),
	FSEDITION("fsedition"),
	CLOUD_ATTRIBUTE_RESULT("cloudAttributeResult"),
	CLOUD_MONITORING("cloudMonitoring"),
	DELAY("delay"),
	ERROR_MESSAGE("errorMessage"),
	IS_ERROR("isError"),
	TIMESTAMP("timestamp"),
	VALUE("value"),
	PERFORMANCE_MSEC("performanceMsec"),
	OPERATION("operation"),
	DESCRIPTION("description"),
	ATTRIBUTE_TYPE("attributeType"),
	VALUE_TYPE("valueType");

	private final String name;

	BeanField(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
