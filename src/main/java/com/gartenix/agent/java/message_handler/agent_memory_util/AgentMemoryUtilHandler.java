/*
 * Reports the resident memory of the process this code runs in. It asks the message's Sigar proxy
 * for its own process id, fetches that process's memory figures and returns the resident size.
 */
package com.gartenix.agent.java.message_handler.agent_memory_util;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.SigarProxy;

/**
 * Reports the resident memory of the agent process.
 */
public class AgentMemoryUtilHandler extends BaseMessageHandler {
  public static int hitCount;

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
    int hitCount = AgentMemoryUtilHandler.hitCount;
    SigarProxy sigar = message.getSigarProxy();
    long pid = sigar.getPid();
    ProcMem procMem = sigar.getProcMem(pid);

    message.setMessageResult(new ValueMessageResult(procMem.getResident()));
    // Bumps the shared hit counter only when this class's static hitCount, read at entry, is
    // non-zero; if a Sigar call throws, nothing is bumped.
    if (hitCount != 0) {
      BaseMessageHandler.hitCount++;
    }
  }
}
