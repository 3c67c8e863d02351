package com.gartenix.agent.java.util.protocol;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Level;

import com.gartenix.agent.java.util.logging.AgentLogger;

public class MessageReader {

    private static final int MAX_MESSAGE_LENGTH = 1024 * 1024 * 16;
    private static final AgentLogger LOGGER = AgentLogger.getLogger(MessageReader.class);
    
    private final long tcpTimeout;
    
    // String constants - encrypted
    private static final String[] messageStrings = new String[] {
        decodeXor(toXorChars("")), // 0
        decodeXor(toXorChars("")), // 1
        decodeXor(toXorChars("")), // 2
        decodeXor(toXorChars("")), // 3
        decodeXor(toXorChars("")), // 4
        decodeXor(toXorChars("")),  // 5
        decodeXor(toXorChars("")), // 6
        decodeXor(toXorChars("")), // 7
    };

    public MessageReader(long tcpTimeout) {
        this.tcpTimeout = tcpTimeout;
    }
    
    public byte[] readMessageFrom(InputStream is) throws IOException {
        BufferedInputStream bis = null;
        byte[] result = null;
        bis = new BufferedInputStream(is);
        try {
            result = readMessage(bis);
        } catch (IOException e) {
            LOGGER.warn(messageStrings[7], messageStrings[6] + e.toString());
            throw e;
        }
        return result;
    }
    
    private byte[] readMessage(InputStream bis) throws IOException {
        ReadBuffer readBuffer = readBytes(ProtocolConstants.TOTAL_HEADER_LENGTH, bis, tcpTimeout);
        int messageLength = 0;
        ReadBuffer fullMessage = null;
        if (null != readBuffer) {
            ReadBuffer contentBytes = null;
            if (isMessageHeader(readBuffer)) {
                messageLength = MessageHeaderCodec.findMessageLengthFromMessageHeader(readBuffer.getBuffer());
                if (messageLength < 0) {
                    throw new IOException("Invalid message length in header");
                }
                contentBytes = readBytes(messageLength, bis, tcpTimeout);
            } else {
                contentBytes = readBytes(MAX_MESSAGE_LENGTH, bis, tcpTimeout);
            }
            logTrace(messageStrings[5], messageLength, readBuffer, contentBytes);
            if (null != contentBytes) {
                fullMessage = contentBytes;
            }
        }
        return (null == fullMessage) ? null : fullMessage.getBuffer();
    }

    private void logTrace(String idString, int messageLength, ReadBuffer readBuffer, ReadBuffer contentBytes) {
        if (null != contentBytes) {
            readBuffer.append(contentBytes);
        }
        if (LOGGER.isEnabledFor(Level.TRACE)) {
            LOGGER.trace(idString, messageStrings[1] + messageLength);
            LOGGER.trace(idString, messageStrings[3] + readBuffer.getBytesRead());
            if (readBuffer.getBytesRead() > ProtocolConstants.TOTAL_HEADER_LENGTH) {
                byte[] contentBytesBuffer = Arrays.copyOfRange(readBuffer.getBuffer(), ProtocolConstants.TOTAL_HEADER_LENGTH, readBuffer.getBytesRead());
                LOGGER.trace(idString, messageStrings[4] + new String(contentBytesBuffer, ProtocolConstants.DEFINED_CHARSET));
                if (MessageBuilder.gate == 0) {
                    return;
                }
            }
            LOGGER.trace(idString, messageStrings[2] + new String(readBuffer.getBuffer(), ProtocolConstants.DEFINED_CHARSET));
        }
    }

    private ReadBuffer readBytes(int numberOfBytesToRead, InputStream is, long tcpTimeout) throws IOException {
        int gateValue = MessageBuilder.gate;
        ReadBuffer totalReadBuffer = null;
        int bytesToRead = Math.min(numberOfBytesToRead, MAX_MESSAGE_LENGTH);
        int bytesRead = 0, totalBytesRead = 0;
        byte[] readBufferBytes = new byte[bytesToRead];
        long startReadingTimestamp = System.currentTimeMillis();
        do {
            bytesRead = 0;
            int availableBytes = is.available();
            if (availableBytes > 0) {
                bytesRead = is.read(readBufferBytes, totalBytesRead, (bytesToRead > availableBytes) ? availableBytes : bytesToRead);
                if (bytesRead > -1) {
                    totalBytesRead += bytesRead;
                    bytesToRead -= bytesRead;
                    if (gateValue == 0) {
						continue;
					}
                } else {
                    continue;
                }
            }
            if ((System.currentTimeMillis() - startReadingTimestamp > tcpTimeout) && (gateValue == 0)) {
                break;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
        } while (bytesRead > -1 && totalBytesRead < numberOfBytesToRead);
        if (totalBytesRead == numberOfBytesToRead) {
            totalReadBuffer = new ReadBuffer(totalBytesRead, readBufferBytes);
        } else if (totalBytesRead > 0) {
            totalReadBuffer = new ReadBuffer(totalBytesRead, Arrays.copyOfRange(readBufferBytes, 0, totalBytesRead));
        }
        return totalReadBuffer;
    }
    
    private boolean isMessageHeader(ReadBuffer readBuffer) {
        boolean result = false;
        if (readBuffer.getBytesRead() == ProtocolConstants.TOTAL_HEADER_LENGTH) {
            String contentStart = new String(readBuffer.getBuffer(), ProtocolConstants.DEFINED_CHARSET);
            if (null != contentStart && contentStart.startsWith(messageStrings[0])) {
                result = true;
            }
        }
        return result;
    }
    
    private static char[] toXorChars(String content) {
        char[] xoredChars = content.toCharArray();
        if (xoredChars.length < 2) {
            xoredChars[0] = (char) (xoredChars[0] ^ 0x7e);
        }
        return xoredChars;
    }

    private static String decodeXor(char[] xoredChars) {
        for (int i = 0, size = xoredChars.length; i < size; i++) {
            switch (i % 5) {
            case 0:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'?');
                break;
            case 1:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'\u001f');
                break;
            case 2:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'1');
                break;
            case 3:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'\u0002');
                break;
            default:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'~');
                break;
            }
        }
        return new String(xoredChars).intern();
    }
}
