package com.gartenix.agent.java.message_handler.filesystem_file_exists;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileExistsHandler extends BaseMessageHandler
{
	public static int invocationCount;

	/**
	 * Sets whether the file named by parameter ZERO exists as the message result.
	 */
	@Override
	protected void processValidatedMessage(Message message) throws Exception
	{
		int invokeG = invocationCount;
		String path = getFilePath(message);
		
		File f = new File(path);
		
		boolean exists = f.exists();
		message.setMessageResult(new ValueMessageResult(Boolean.valueOf(exists)));
		if(invokeG != 0)
		{
			int hC = BaseMessageHandler.hitCount;
			hC += 1;
			BaseMessageHandler.hitCount = hC;
			
		}
	}

	
	@Override
	protected boolean isRequired(MessageParameter parameter)
	{
		return (parameter.equals(MessageParameter.ZERO) ? true : false);
	}

	
	private String getFilePath(Message message)
	{
		Map<MessageParameter, String> parameterMap = message.getMessageParameters();

		String path = parameterMap.get(MessageParameter.ZERO);
		
		
		return path;
	}
	
}
