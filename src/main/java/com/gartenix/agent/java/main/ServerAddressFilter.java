package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.IpValidator;

import java.net.InetAddress;
import java.util.Set;
import java.util.TreeSet;

/**
 * Loads and caches the server IP names from the configuration. <br>
 * Supports name- and IP-based entries and converts both to host address strings. If a FQ-name cannot be resolved (DNS
 * problems) a warning will be logged. On invalid entries an warning will be logged. <br>
 */
public class ServerAddressFilter
{
    /**
     * Flag for disabling the server address security filter.
     */
    public static final String DISABLE_FLAG = "0.0.0.0";

    private static String delimiter = ",";

    private static final String[] lookupStrings = new String[] {
            "' is ignored",
            "ServerAddressFilter",
            "The server address '"
    };

    private static final AgentLogger LOGGER = AgentLogger.getLogger(ServerAddressFilter.class);

    /**
     * Flag if the security is enabled.
     */
    private boolean securityEnabled = true;

    /**
     * Stored server IP.
     */
    private Set<String> serverIps = new TreeSet<String>();

    /**
     * IP Validator
     */
    private IpValidator ipV4Validator = new IpValidator();

    /**
     * Creates the server filter.
     * 
     * @param config
     *          {@link AgentConfiguration} with server IP settings.
     */
    public ServerAddressFilter(AgentConfiguration config)
    {
        loadServerIps(config);
    }

    /**
     * Checks if the sender address is secured.
     * 
     * @param senderAddress
     *          address to check
     * @return true if secured.
     */
    public boolean checkSecurity(InetAddress senderAddress)
    {
        return !isSecurityEnabled() ? true : isAllowed(addressToString(senderAddress));
    }

    /**
     * Returns the given address as string.
     * 
     * @param address
     * @return string representation
     */
    protected String addressToString(final InetAddress address)
    {

        int i = 4;
        String s = "";
        for (byte b : address.getAddress())
        {
            s += (b & 0xFF);
            if (--i > 0)
            {
                s += ".";
            }
        }
        return s;
    }

    /**
     * Resolves the address to an IP.
     * 
     * @param address
     * @return ip
     * @throws Exception
     */
    protected String resolveToIp(final String address) throws Exception
    {
        return ipV4Validator.isValidIpV4(address) ? address : addressToString(InetAddress.getByName(address));
    }

    /**
     * Returns the enabled flag.
     * 
     * @return if enabled
     */
    protected boolean isSecurityEnabled()
    {
        return securityEnabled;
    }

    /**
     * Checks if the given string is an allowed IP
     * 
     * @param string
     *          string to check
     * @return true if allowed
     */
    private boolean isAllowed(final String address)
    {
        return serverIps.contains(address);
    }

    /**
     * Loads the IPs from the configuration ignore all non string, non-IP values.
     * 
     * @param config
     *          {@link AgentConfiguration} to load from
     */
    private void loadServerIps(final AgentConfiguration config)
    {

        String[] split = config.getValueAsString(ConfigKey.SERVER, "").split(delimiter);
        if (null != split)
        {
            for (String serverName : split)
            {
                if (serverName.equals(DISABLE_FLAG))
                {
                    securityEnabled = false;
                    if (!BaseAgentAction.debugFlag)
                    {
                        continue;
                    }
                }

                try
                {
                    serverIps.add(resolveToIp(serverName));
                }
                catch (Exception e)
                {
                    String msg = lookupStrings[2] + serverName + lookupStrings[0];
                    LOGGER.warn(lookupStrings[1], msg);
                }
            }
        }
    }

    private static char[] toCharArrayXor(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char) (chars[0] ^ (char) (-2 + 53));
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 0 ? 43 + 31 : (i % 5) == 1 ? 890 - 836
                    : (i % 5) == 2 ? 1 : (i % 5) == 3 ? 143 - 119 : 52 - 1));
        }
        return new String(chars).intern();
    }
}
