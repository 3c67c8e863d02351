/*
 * Answers a validated message with the build tag read through a ManifestBuildInfo, and shares the
 * static hitCount counter with the other handlers. Each instance built while hitCount is nonzero
 * flips the class-wide checkEnabled flag, so with hitCount 2 and the flag false, one construction
 * sets it true and a second sets it false again.
 */
package com.gartenix.agent.java.message_handler.agent_buildtag;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.buildinfo.BuildInfo;
import com.gartenix.agent.java.util.buildinfo.ManifestBuildInfo;

public class AgentBuildtagHandler extends BaseMessageHandler {

    private BuildInfo buildInfo = new ManifestBuildInfo();
    public static boolean checkEnabled;

    public AgentBuildtagHandler() {
        boolean enabled = AgentBuildtagHandler.checkEnabled;

        if (BaseMessageHandler.hitCount != 0) {
            AgentBuildtagHandler.checkEnabled = !enabled;
        }
    }

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        boolean enabled = AgentBuildtagHandler.checkEnabled;
        ValueMessageResult valueMessageResult = new ValueMessageResult(this.buildInfo.getBuildTag());
        message.setMessageResult(valueMessageResult);
        // The flag read at method start decides whether this call adds one to hitCount.
        if (!enabled) return;
        BaseMessageHandler.hitCount = BaseMessageHandler.hitCount + 1;
    }
}
