/*
 * Builds the markup text of one heartbeat, which reports where the agent listens and what it is
 * running. prepareMessage joins fixed tag fragments from the static strings table with values from
 * the agent configuration, build info, upgrade info, the operating system name and the running
 * JVM's Java version. The listen IP is taken from the configured value first, then from the local
 * IP provider, then from the loopback address. The collaborators are set once in the constructor,
 * so one creator can build the message for every heartbeat round.
 */
package com.gartenix.agent.java.main.heartbeat;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.OperatingSystem;
import com.gartenix.agent.java.util.buildinfo.BuildInfo;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.network.LocalIpProvider;
import com.gartenix.agent.java.util.upgradeinfo.UpgradeInfo;

public class HeartbeatMessageCreator {

    private final AgentConfiguration config;

    private final UpgradeInfo upgradeInfo;

    private final BuildInfo buildInfo;

    private final LocalIpProvider localIpProvider;

    /**
     * Tag fragments and fallback values, read by index in prepareMessage and getListenIp. The
     * array order is not the output order, so any change here must be matched by the indices used
     * there.
     */
    private static final String[] strings;
    static {
        strings = new String[]{
                "127.0.0.1",
                "0.0.0.0",
                "</managerPort><os>",
                "8042",
                "</port><managerPort>",
                "</ip><port>",
                "</version><build>",
                "<heartbeat><ip>",
                "8044",
                "</pingPeriod><lastUpgradeTime>",
                "</java><version>",
                "</lastUpgradeStatus></heartbeat>",
                "</lastUpgradeTime><lastUpgradeStatus>",
                "</build><pingPeriod>",
                "</os><java>",
                "60000",
                "java.version"
        };
    }

    public HeartbeatMessageCreator(BuildInfo buildInfo, AgentConfiguration configuration, UpgradeInfo upgradeInfo, LocalIpProvider localIpProvider) {
        this.buildInfo = buildInfo;
        this.config = configuration;
        this.upgradeInfo = upgradeInfo;
        this.localIpProvider = localIpProvider;
    }


    /**
     * Output order is ip, port, managerPort, os, java, version, build, pingPeriod,
     * lastUpgradeTime, lastUpgradeStatus, all inside a heartbeat element. Values are appended as
     * they are, without escaping, so a value containing "<" or "&" lands in the markup verbatim. A
     * null value is appended by StringBuilder as the text "null". The strings "8042", "8044" and
     * "60000" are passed as the fallbacks for LISTEN_PORT, MANAGER_PORT and PING_PERIOD. So with
     * LISTEN_PORT unset the output contains "<port>8042</port>".
     */
    public String prepareMessage() {
        final boolean inverted = HeartbeatTask.toggleFlag;
        StringBuilder message = new StringBuilder();
        message.append(strings[7])
                .append(getListenIp())
                .append(strings[5])
                .append(config.getValueAsString(ConfigKey.LISTEN_PORT, strings[3]))
                .append(strings[4])
                .append(config.getValueAsString(ConfigKey.MANAGER_PORT, strings[8]))
                .append(strings[2])
                .append(getOsName())
                .append(strings[14])
                .append(getJavaProperty())
                .append(strings[10])
                .append(getVersion())
                .append(strings[6])
                .append(getBuildTag())
                .append(strings[13])
                .append(config.getValueAsString(ConfigKey.PING_PERIOD, strings[15]))
                .append(strings[9])
                .append(getLastUpgradeTime())
                .append(strings[12])
                .append(getLastUpgradeStatus())
                .append(strings[11]);
        String preparedMessage = message.toString();

        if (inverted) BaseMessageHandler.hitCount += 1;
        return preparedMessage;
    }

    private String getListenIp() {
        String listenAddressIp = config.getValueAsString(ConfigKey.LISTEN_IP);
        if (null == listenAddressIp || listenAddressIp.length() < 1 || listenAddressIp.equals(strings[1])) {
            try {
                listenAddressIp = localIpProvider.getLocalIp();
            } catch (Exception e) {
                listenAddressIp = strings[0];
            }
        }
        return listenAddressIp;
    }

    /**
     * Reads the "java.version" system property of the running JVM.
     */
    private String getJavaProperty() {
        return System.getProperty(strings[16]);
    }

    private String getBuildTag() {
        return buildInfo.getLongBuildTag();
    }

    private String getLastUpgradeStatus() {
        return upgradeInfo.getLastUpgradeStatus();
    }

    private String getLastUpgradeTime() {
        return upgradeInfo.getLastUpgradeTime();
    }

    /**
     * Lowercased with the default locale, so the os element always holds a lowercase name.
     */
    private String getOsName() {
        return OperatingSystem.getOsName().toLowerCase();
    }

    private String getVersion() {
        return buildInfo.getVersion();
    }

    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) c[0] ^= 0x74;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, e = c.length; i < e; i++) {
            c[i] ^= i % 5 == 0 ? 's' : i % 5 == 1 ? 'X' : i % 5 == 2 ? 0x000F : i % 5 == 3 ?
                    'f' : 't';
        }
        return new String(c).intern();
    }
}
