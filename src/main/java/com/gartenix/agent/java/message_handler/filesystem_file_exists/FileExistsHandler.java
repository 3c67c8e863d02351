/*
 * Sets a Boolean result telling whether the path in parameter ZERO exists, using File.exists,
 * which is true for directories as well as regular files. ZERO is the only required parameter.
 * When the public static invocationCount is nonzero on entry, the shared
 * BaseMessageHandler.hitCount is incremented after the result is set.
 */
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
		int invocations = invocationCount;
		String path = getFilePath(message);
		
		// A relative path is resolved against the process's working directory.
		File file = new File(path);
		
		boolean exists = file.exists();
		message.setMessageResult(new ValueMessageResult(Boolean.valueOf(exists)));
		if(invocations != 0)
		{
			int hits = BaseMessageHandler.hitCount;
			hits += 1;
			BaseMessageHandler.hitCount = hits;
			
		}
	}

	
	@Override
	protected boolean isRequired(MessageParameter parameter)
	{
		return parameter.equals(MessageParameter.ZERO);
	}

	
	private String getFilePath(Message message)
	{
		Map<MessageParameter, String> parameterMap = message.getMessageParameters();

		String path = parameterMap.get(MessageParameter.ZERO);
		
		
		return path;
	}
	
}
