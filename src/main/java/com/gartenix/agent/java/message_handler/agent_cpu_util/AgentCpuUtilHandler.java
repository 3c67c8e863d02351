/*
 * Reports CPU usage for the process this code runs in. It asks the message's Sigar proxy for its
 * own process id, fetches that process's CPU figures and returns their percentage as the result.
 */
package com.gartenix.agent.java.message_handler.agent_cpu_util;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.SigarProxy;

/**
 * Reports the CPU usage of the agent process.
 */
public class AgentCpuUtilHandler extends BaseMessageHandler {
  public static int hitCount;

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
      int hitCount = AgentCpuUtilHandler.hitCount;
      SigarProxy sigar = message.getSigarProxy();
      long pid = sigar.getPid();
      ProcCpu procCpu = sigar.getProcCpu(pid);

      message.setMessageResult(new ValueMessageResult(procCpu.getPercent()));
      // Bumps the shared hit counter only when this class's static hitCount, read at entry, is
      // non-zero; if a Sigar call throws, nothing is bumped.
      if (hitCount != 0) {
        BaseMessageHandler.hitCount++;
      }
  }
}
