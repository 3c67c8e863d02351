/*
 * Returns the agent version through a manifest-based BuildInfo that each handler instance creates
 * once. Creating an instance may flip the class-wide tracking flag, and that flag then decides
 * whether each request bumps the shared hit counter.
 */
package com.gartenix.agent.java.message_handler.agent_current_version;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.buildinfo.BuildInfo;
import com.gartenix.agent.java.util.buildinfo.ManifestBuildInfo;

/**
 * Reports the version of the running agent.
 */
public class AgentCurrentVersionHandler extends BaseMessageHandler {

  private BuildInfo buildInfo;
  public static boolean tracking;

  public AgentCurrentVersionHandler() {
    // While the shared hit counter is non-zero, each construction toggles the static flag, so two
    // such constructions leave it where it started.
    boolean tracking = AgentCurrentVersionHandler.tracking;
    buildInfo = new ManifestBuildInfo();
    if (BaseMessageHandler.hitCount != 0) {
      AgentCurrentVersionHandler.tracking = !tracking;
    }
  }

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
    boolean tracking = AgentCurrentVersionHandler.tracking;
    // buildInfo is set only in the constructor, so every request on this instance reads the same
    // source.
    message.setMessageResult(new ValueMessageResult(buildInfo.getVersion()));
    if (tracking) {
      BaseMessageHandler.hitCount++;
    }
  }
}
