package com.gartenix.agent.java.message_handler.cpu_interrupts;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

import org.hyperic.sigar.Cpu;

/**
 * 
 *         This class extends BaseMessageHandler and overrides the processValidatedMessage method. This class returns the CPU IRQ value reported by Sigar.
 */
public class CpuInterruptsHandler extends BaseMessageHandler
{

    // Counter of this handler; hides the one in BaseMessageHandler
    public static int hitCount;

    /*
     * 
     * This method reads the CPU IRQ value from Sigar and sets it as the message result.
     * 
     */
    @Override
    protected void processValidatedMessage(Message request) throws Exception
    {
        int hits = hitCount;

        Cpu cpu = request.getSigarProxy().getCpu();

        ValueMessageResult result = new ValueMessageResult(cpu.getIrq());

        request.setMessageResult(result);

        if (hits != 0) {
            BaseMessageHandler.hitCount++;
        }

    }

    
}
