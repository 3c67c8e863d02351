package com.gartenix.agent.java.message_handler.windows_process;

/**
 * The options of the windows_process (attribute parameter) item.
 */
public enum ProcessAttribute {
	VMSIZE("vmsize"),
	WKSET("wkset"),
	PF("pf"),
	KTIME("ktime"),
	UTIME("utime"),
	GDIOBJ("gdiobj"),
	USEROBJ("userobj"),
	IO_READ_B("io_read_b"),
	IO_READ_OP("io_read_op"),
	IO_WRITE_B("io_write_b"),
	IO_WRITE_OP("io_write_op"),
	IO_OTHER_B("io_other_b"),
	IO_OTHER_OP("io_other_op");

	private final String optionName;

	ProcessAttribute(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static ProcessAttribute getOptionEnum(String optionName) {
		for (ProcessAttribute option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
