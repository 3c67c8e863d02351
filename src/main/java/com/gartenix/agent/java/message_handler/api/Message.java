/*
 * Defines the request object passed through the handlers: the raw text, its parsed parameters
 * keyed by MessageParameter, payload and prefix, a SigarProxy for system queries, the
 * MessageResult a handler sets, and attached active-check data. Handlers read parameters and the
 * proxy, then call setMessageResult.
 */
package com.gartenix.agent.java.message_handler.api;

import java.util.Map;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.message_handler.MessageResult;

import org.hyperic.sigar.SigarProxy;

public interface Message {
	public String getEntireMessage();

	public String getMessageParameter(MessageParameter parameter);
	
	public Map<MessageParameter,String> getMessageParameters(); 
	
	public void setMessageParameter(MessageParameter parameter, String value);

	public String getMessagePayload();
	
	public void setMessagePayload(String messagePayload);
	
	public void setMessagePrefix(String messagePrefix);
	
	public String getMessagePrefix();

	public SigarProxy getSigarProxy();

	public void setSigarProxy(SigarProxy sigarProxy);

	public MessageResult getMessageResult();
	
	public void setMessageResult(MessageResult messageResult);

	public String getMessageResultString();
	
	public ActiveCheck getActiveCheckData();

	public void setActiveCheckData(ActiveCheck activeCheckData);
}
