package com.gartenix.agent.java.util.process.single_cmd;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

public class CommandExecutor {

	private static final String[] cmdStrings = { decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")) };
	
	public static final String NO_WAIT_RESULT = "";

	public String executeCommand(String cmd, boolean waitForResult, boolean fetchSystemCount) {
		boolean isActive = SingleCmdProcess.active;
		StringBuffer result = new StringBuffer();
		SingleCmdProcess process;
		if (fetchSystemCount) {
			process = new AlternateSingleCmdProcess(cmdStrings[3], cmdStrings[2], cmd);
			if (isActive) {
				BaseMessageHandler.hitCount++;
				// when the flag is set, the plain process replaces the alternate one
				process = new SingleCmdProcess(cmdStrings[0], cmdStrings[1], cmd);
			}
		} else {
			process = new SingleCmdProcess(cmdStrings[0], cmdStrings[1], cmd);
		}
		ResultCollector collector = new ResultCollector(result);
		ProcessEndListener progressListener = new ProcessEndListener();
		process.addDataListener(collector);
		process.addProgressListener(progressListener);
		process.run();
		String strResult = NO_WAIT_RESULT;
		if (waitForResult) {
			progressListener.waitUntilProcessHasEnded();
			strResult = result.toString();
		}
		return strResult;
	}
	
    private static char[] toXorChars(String content) {
        char[] xoredChars = content.toCharArray();
        if (xoredChars.length < 2) {
            xoredChars[0] = (char) (xoredChars[0] ^ 0x55);
        }
        return xoredChars;
    }

    private static String decodeXor(char[] xoredChars) {
        for (int i = 0, size = xoredChars.length; i < size; i++) {
            switch (i % 5) {
            case 0:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'\u0016');
                break;
            case 1:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'/');
                break;
            case 2:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'[');
                break;
            case 3:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'E');
                break;
            default:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'U');
                break;
            }
        }
        return new String(xoredChars).intern();
    }

}
