package com.gartenix.agent.java.message_handler.agent_tcp_sessions;

/**
 * The options of the agent_tcp_sessions item.
 */
public enum TcpState {
	BOUND("bound"),
	CLOSE("close"),
	CLOSEWAIT("closewait"),
	CLOSING("closing"),
	DELETETCB("deletetcb"),
	ESTABLISHED("established"),
	FINWAIT1("finwait1"),
	FINWAIT2("finwait2"),
	IDLE("idle"),
	LASTACK("lastack"),
	LISTEN("listen"),
	SYNRECV("synrecv"),
	SYNSENT("synsent");

	public static int checkEnabled;

	private final String optionName;

	TcpState(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static TcpState getOptionEnum(String optionName) {
		for (TcpState option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
