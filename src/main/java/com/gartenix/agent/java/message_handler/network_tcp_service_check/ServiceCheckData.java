/*
 * Holds the settings for one TCP service check: protocol name, request text, expected response,
 * terminate string, port and target IP. The constructor sets everything except the IP, which
 * callers add later with setIp. getCopy builds a new instance from the same values but leaves ip
 * null, so a copy needs its IP set again. The static counter is read by ServiceCheckProcessor and
 * TcpServiceCheck.
 */
package com.gartenix.agent.java.message_handler.network_tcp_service_check;

public class ServiceCheckData implements Cloneable {

	private String ip;
	private String protocolName;
	private String request;
	private String expectedResponse;
	private String terminateString;
	private int port;
	/**
	 * Static and shared by every instance; ServiceCheckProcessor.readResponse branches on whether
	 * it is zero.
	 */
	public static int counter=0;

	public ServiceCheckData(String protocolName, String request, String expectedResponse, String terminateString, int port) {
		this.protocolName = protocolName;
		this.request = request;
		this.expectedResponse = expectedResponse;
		this.terminateString = terminateString;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getProtocolName() {
		return protocolName;
	}

	public void setProtocolName(String protocolName) {
		this.protocolName = protocolName;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getExpectedResponse() {
		return expectedResponse;
	}

	/**
	 * Sets expectedResponse, which readResponse matches as a substring of the reply.
	 */
	public void setResponse(String expectedResponse) {
		this.expectedResponse = expectedResponse;
	}

	public String getTerminateString() {
		return terminateString;
	}

	public void setTerminateString(String terminateString) {
		this.terminateString = terminateString;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The IP is not carried over; the new object's ip stays null until setIp is called.
	 */
	public ServiceCheckData getCopy() {
		return new ServiceCheckData(protocolName, request, expectedResponse, terminateString, port);
	}
}
