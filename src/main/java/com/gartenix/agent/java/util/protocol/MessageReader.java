package com.gartenix.agent.java.util.protocol;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Level;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Provides the functionality of reading a whole request from the request input
 * stream
 *
 */
public class MessageReader {

	private static final int MAX_MESSAGE_LENGTH = 1024 * 1024 * 16;
	private static final AgentLogger LOGGER =
		AgentLogger.getLogger(MessageReader.class);
	private final long tcpTimeout;

	public MessageReader(final long tcpTimeout) {
		this.tcpTimeout = tcpTimeout;
	}
	private static final String[] logStrings = new String[] {
"Bytes announced: ", "Message: ",
"Payload: ", "Bytes read: ",
"Could not read the message: ",
"readMessageFrom", "readMessage", ProtocolConstants.MESSAGE_PREFIX
	};
	public byte[] readMessageFrom(final InputStream in) throws IOException {
		final BufferedInputStream bufferedIn = new BufferedInputStream(in);

		try {
			return readMessage(bufferedIn);
		} catch (IOException e) {
			LOGGER.warn(logStrings[5],logStrings[4] + e.toString());
			throw e;
		}
	}

	private byte[] readMessage(final InputStream bufferedIn) throws IOException {
		byte[] requestBuffer = null;
		int readBytes=0;
		// assume we have all the information of the header ready when reading it for the first time
		final MessageBuffer firstHeader = readAvailable(ProtocolConstants.TOTAL_HEADER_LENGTH, bufferedIn, tcpTimeout);

		if(null != firstHeader) { // Check if any data at all is readable
			MessageBuffer remainder=null;
			final boolean prefixed = hasMessagePrefix(firstHeader);
		    // check existence of message prefix
			if(prefixed) {
				readBytes = MessageLengthCodec.findMessageLengthFromMessageHeader(firstHeader.getBuffer());
				remainder = readAvailable(readBytes, bufferedIn, tcpTimeout);

			} else {
				// We didn't find a full prefix: read up to the maximum message size
                remainder = readAvailable(MAX_MESSAGE_LENGTH, bufferedIn, tcpTimeout);
			}
			logTrace(logStrings[6], readBytes, firstHeader, remainder);
			if(!prefixed) {
				requestBuffer = Arrays.copyOf(firstHeader.getBuffer(), firstHeader.getBytesRead());
			} else if(null != remainder) {
				requestBuffer = remainder.getBuffer();
			}
		}
		return requestBuffer;
	}

	/* Appends the remainder to the header and writes trace logs */
	private void logTrace(final String method, final int readBytes, final MessageBuffer firstHeader, final MessageBuffer remainder) {
		int totalBytesRead = firstHeader.getBytesRead();
		if(null != remainder) {
			firstHeader.append(remainder);
			totalBytesRead=firstHeader.getBytesRead();
		}
		if(LOGGER.isEnabledFor(Level.TRACE)) {

			LOGGER.trace(method, logStrings[0]+ readBytes);
			LOGGER.trace(method, logStrings[3] + totalBytesRead);
			// Making trace logs if messages larger than only the header bytes
			if(totalBytesRead > ProtocolConstants.TOTAL_HEADER_LENGTH) {
				byte[] tempBytes = Arrays.copyOfRange(firstHeader.getBuffer(), ProtocolConstants.TOTAL_HEADER_LENGTH, firstHeader.getBytesRead());
				LOGGER.trace(method, logStrings[2]+ new String(tempBytes, ProtocolConstants.DEFINED_CHARSET));
				if(ProtocolConstants.breakFlag == 0) {
					return;
				}
			}
			LOGGER.trace(method, logStrings[1]+ new String(firstHeader.getBuffer(), ProtocolConstants.DEFINED_CHARSET));
		}
	}

	/**
	 * This method encapsulates some logic known from calls to read in blocking mode.
	 * It will continue to read until the requested length, at most MAX_MESSAGE_LENGTH, is reached or the timeout expires.
	 *
	 */
	private MessageBuffer readAvailable(final int requestedLength, final InputStream is, final long tcpTimeout) throws IOException {
		boolean branch = ProtocolConstants.breakFlag != 0;
		MessageBuffer ret;
		int readCount = 0;
		int totalCount = 0;
		int cappedLength = Math.min(requestedLength, MAX_MESSAGE_LENGTH);
		final byte[] buffer = new byte[cappedLength];
		long startTime = System.currentTimeMillis(); // Using this for timeout
		do {
			int available = is.available();
			if (available > 0) {
				readCount = is.read(buffer, totalCount, Math.min(available, cappedLength));
				if (readCount > -1) {
					totalCount += readCount;
					cappedLength -= readCount;
					if(!branch) continue;
				} else {
					continue;
				}
			}
			long timeWaited = System.currentTimeMillis() - startTime;
			if (timeWaited > tcpTimeout && !branch) {
				break;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		} while (readCount > -1 && totalCount < buffer.length);

		if (totalCount == requestedLength) {
			ret = new MessageBuffer(totalCount, buffer);
		} else if (totalCount > 0){
			ret = new MessageBuffer(totalCount, Arrays.copyOfRange(buffer, 0, totalCount));
		} else {
			ret = null;
		}

		return ret;

	}

	private boolean hasMessagePrefix(final MessageBuffer messageHeader) {
		boolean ret = false;
		if(messageHeader.getBytesRead() == ProtocolConstants.TOTAL_HEADER_LENGTH) {
			String messageHeaderString = new String(messageHeader.getBuffer(), ProtocolConstants.DEFINED_CHARSET);
			if(null != messageHeaderString && messageHeaderString.startsWith(logStrings[7])){
				ret=true;
			}
		}
		return ret;
	}
	private static char[] xorToChars(final String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)chars[0] ^= '\b';
		return chars;
	}
		
	private static String xorToString(final char[] chars){
		for(int i=0,n=chars.length;i<n;i++){
			chars[i] ^= (i%5==0?'v':(i%5==1?'6':(i%5==2?'d':(i%5==3?'F':'\b'))));
		}
		return new String(chars).intern();
	}
}
