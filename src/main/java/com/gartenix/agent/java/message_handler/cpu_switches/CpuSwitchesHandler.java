package com.gartenix.agent.java.message_handler.cpu_switches;

import com.gartenix.agent.java.main.exceptions.AgentFileException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * 
 *         This class extends BaseMessageHandler and overrides the processValidatedMessage method. It always throws AgentFileException.
 */
public class CpuSwitchesHandler extends BaseMessageHandler
{

    // Counter of this handler; hides the one in BaseMessageHandler
    public static int hitCount;

    private static final String errorMessage = "cpu_switches is not supported";

    @Override
    protected void processValidatedMessage(Message request) throws Exception
    {
        throw new AgentFileException(errorMessage);
    }
    
    private static char[] toXorChars(String str){
    	
    	char chars[] = str.toCharArray();
    	
    	if(chars.length < 2){
    		chars[0] ^= 0x72;
    	}
    	
    	return chars;
    }

    // XOR-decodes the obfuscated characters with a rotating key
    private static String xorToString(char[] chars){
    
    	char key[] = new char[]{0x67,0x09,0x4B,0x63,0x72};
    	
    	for(int i = 0,len=chars.length ; i < len ; i++)
    		chars[i] = (char) (chars[i]^key[i%(key.length)]);
    	
    	return new String(chars).intern();
    }

   
}
