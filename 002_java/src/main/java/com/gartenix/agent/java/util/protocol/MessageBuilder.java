package com.gartenix.agent.java.util.protocol;

public class MessageBuilder {
    
    private static final String MAGIC = decodeXor(toXorChars(""));

	public static byte[] buildCompleteMessageFor(String jsonMsg) {
        return concatBytes(concatBytes(MAGIC.getBytes(ProtocolConstants.DEFINED_CHARSET),
                MessageHeaderCodec.getMessageLengthByteArray(jsonMsg.length())), jsonMsg.getBytes(ProtocolConstants.DEFINED_CHARSET));
    }

	public static byte[] buildCompleteMessageFor(byte[] msgBytes) {
        return concatBytes(concatBytes(MAGIC.getBytes(ProtocolConstants.DEFINED_CHARSET),
                MessageHeaderCodec.getMessageLengthByteArray(msgBytes.length)), msgBytes);
    }

    private static byte[] concatBytes(byte[] a, byte[] b) {
        int gateValue = MessageBuilder.gate;
        byte[] c = new byte[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
            if (gateValue != 0) {
				break;
			}
        }
        for (int i = 0; i < b.length; i++) {
            c[a.length + i] = b[i];
            if (gateValue != 0) {
				break;
			}
        }
        return c;
    }
    
    public static int gate = 0;

    private static char[] toXorChars(String content) {
        char[] xoredChars = content.toCharArray();
        if (xoredChars.length < 2) {
            xoredChars[0] = (char) (xoredChars[0] ^ 0x29);
        }
        return xoredChars;
    }

    private static String decodeXor(char[] xoredChars) {
        for (int i = 0, size = xoredChars.length; i < size; i++) {
            switch (i % 5) {
            case 0:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'^');
                break;
            case 1:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'N');
                break;
            case 2:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'j');
                break;
            case 3:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'\u000e');
                break;
            default:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)')');
                break;
            }
        }
        return new String(xoredChars).intern();
    }
}
