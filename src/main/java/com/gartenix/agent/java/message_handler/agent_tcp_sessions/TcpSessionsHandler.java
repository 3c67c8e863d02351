/*
 * Counts TCP connections whose local port equals the configured listen port and whose state
 * matches a requested state. The state name comes from parameter ZERO, which isRequired marks
 * mandatory and validateParameter rejects when it is unknown or DELETETCB. processValidatedMessage
 * reads the ports from DefaultConfiguration and hands them to countConnections, which walks the
 * SigarProxy connection list and calls matchesState for each port match, summing its 0 or 1
 * results into an Integer ValueMessageResult.
 */
package com.gartenix.agent.java.message_handler.agent_tcp_sessions;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

import org.hyperic.sigar.NetConnection;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.SigarProxy;

public class TcpSessionsHandler extends BaseMessageHandler {

	/**
	 * Index 0 prefixes the unsupported-state error and index 1 the unknown-state error;
	 * validateParameter appends the raw value to either.
	 */
	private static final String errorMessages[] = { 
		"State not supported on this system: ",
		"Invalid TCP state: " };
		
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		int checkEnabled = TcpState.checkEnabled;

		TcpState tcpState = TcpState.getOptionEnum(message
				.getMessageParameter(MessageParameter.ZERO));

		AgentConfiguration config = DefaultConfiguration.getInstance();
		// Long.parseLong throws NumberFormatException if the configured text is not a decimal
		// number, so a bad port setting aborts the request before any connection is read.
		Long listenPort = Long.parseLong(config
				.getValueAsString(ConfigKey.LISTEN_PORT));
		Long serverPort = Long.parseLong(config
				.getValueAsString(ConfigKey.SERVER_PORT));
		Integer tcpSessionCount = countConnections(message, listenPort,
				serverPort, tcpState);

		ValueMessageResult messageResult = new ValueMessageResult(
				tcpSessionCount);

		message.setMessageResult(messageResult);

		if (checkEnabled != 0) {
			hitCount++;
		}
	}

	private Integer countConnections(Message message, Long listenPort,
			Long serverPort, TcpState tcpState) throws Exception {
		int checkEnabled = TcpState.checkEnabled;
		int resultCount = 0;
		SigarProxy sigarProxy = message.getSigarProxy();


		// The OR-ed flags ask for both client and server TCP sockets; the port check below narrows
		// them.
		NetConnection netConnectionList[] = sigarProxy.getNetConnectionList(NetFlags.CONN_TCP | NetFlags.CONN_CLIENT | NetFlags.CONN_SERVER);

		for (NetConnection netConnection : netConnectionList) {

			// The int port is widened and compared to the unboxed listenPort, e.g. local port 8080
			// with listenPort 8080 adds matchesState's 0 or 1 to the count.
			if (netConnection.getLocalPort() == listenPort) {

				resultCount += matchesState(netConnection, tcpState);
			}
			if (checkEnabled != 0) {
				break;
			}
		}
		return resultCount;
	}

	@Override
	protected void validateParameter(MessageParameter parameter, String value)
			throws AgentException {
		boolean error = false;
		String errorMessage = "";
		// Only parameter ZERO is checked; any other parameter passes without error.
		if (parameter.equals(MessageParameter.ZERO)) {
			TcpState tcpState = TcpState.getOptionEnum(value);
			// A null from getOptionEnum means the text names no TcpState, e.g. value FOO yields
			// the message "Invalid TCP state: FOO".
			if( null == tcpState ) {
				errorMessage = errorMessages[1];
				error = true;
			} else if( tcpState.equals(TcpState.DELETETCB )) {
				errorMessage = errorMessages[0];
				error = true;
			}
		}
		
		if (error) {
			throw new AgentException(errorMessage + value);
		}
	}
	@Override
	protected boolean isRequired(MessageParameter parameter) {
		return parameter.equals(MessageParameter.ZERO); 
	}
	/**
	 * Returns 1 when the connection's Sigar state equals the NetFlags constant for the requested
	 * TcpState and 0 otherwise, so callers can add the result straight into a count.
	 */
	private int matchesState(NetConnection netConnection, TcpState tcpState) {
		int checkEnabled = TcpState.checkEnabled;
		
		int netConnectionState = netConnection.getState();
		
		boolean match = false;

		// With checkEnabled at 0 each case sets match and breaks, e.g. ESTABLISHED against a
		// connection in TCP_ESTABLISHED gives 1, and against one in TCP_LISTEN gives 0.
		switch (tcpState) {

		case BOUND:
			match = NetFlags.TCP_BOUND == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case CLOSE:
			match = NetFlags.TCP_CLOSE == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case CLOSEWAIT:
			match = NetFlags.TCP_CLOSE_WAIT == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case CLOSING:
			match = NetFlags.TCP_CLOSING == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case DELETETCB:
			match = false;
			if (checkEnabled == 0) {
				break;
			}
		case ESTABLISHED:
			match = NetFlags.TCP_ESTABLISHED == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case FINWAIT1:
			match = NetFlags.TCP_FIN_WAIT1 == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case FINWAIT2:
			match = NetFlags.TCP_FIN_WAIT2 == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case IDLE:
			match = NetFlags.TCP_IDLE == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case LASTACK:
			match = NetFlags.TCP_LAST_ACK == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case LISTEN:
			match = NetFlags.TCP_LISTEN == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case  SYNRECV:
			match = NetFlags.TCP_SYN_RECV == netConnectionState;
			if (checkEnabled == 0) {
				break;
			}
		case  SYNSENT:
			match = NetFlags.TCP_SYN_SENT == netConnectionState;
			break;
		default:
			break;
		}
		return match ? 1 : 0;
	}



	
	// decoding helpers for the obfuscated message strings
	private static char [] toXorChars(String string) {
		
		char chars[] = string.toCharArray();
		int idx = 0;
		
		// Inputs of two or more characters come back unchanged as a fresh array.
		if(chars.length<2) {
			chars[idx]^=0x72;
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a five-entry key chosen by index modulo 5, so the caller's
	 * array is modified, then returns the interned String.
	 */
	private static String xorToString(char [] characters) {
		
		int key [] = { 0x59, 0x6A, 0x7B, 0x1D, 0x72 };
		for(int idx=0, max = characters.length; max > idx; ++idx) {
					
			characters[idx] ^= key[idx%5];
		}
		return new String(characters).intern();
	}
}
