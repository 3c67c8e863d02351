package com.gartenix.agent.java.message_handler.network;

/**
 * The options of the network_tcp_service_check and network_performance_tcp_service item.
 */
public enum ProtocolType {
	SSH("ssh"),
	LDAP("ldap"),
	SMTP("smtp"),
	FTP("ftp"),
	HTTP("http"),
	POP("pop"),
	NNTP("nntp"),
	IMAP("imap"),
	TCP("tcp");

	private final String optionName;

	ProtocolType(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static ProtocolType getOptionEnum(String optionName) {
		for (ProtocolType option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
