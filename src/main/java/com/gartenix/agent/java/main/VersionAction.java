/*
 * Handles the version command by printing one line, built from the manifest's version and build
 * tag, to standard output. The command line argument is ignored.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.util.buildinfo.ManifestBuildInfo;

import org.apache.commons.cli.CommandLine;

public class VersionAction implements IFlexAgentServerAction
{
    private static final String prefix = "FlexAgent version ";

    /**
     * Execute the Version Action
     *
     * @param line - command line
     * @throws Exception
     */
    @Override
    public void executeAction(CommandLine line) throws Exception
    {
        String version = buildVersionString();

        System.out.println(version);
    }

    /**
     * Joins the fixed prefix, the version, " build " and the build tag. For example, version 2.1
     * and tag 45 give "FlexAgent version 2.1 build 45". If either value is null, StringBuilder
     * appends the text "null" in its place.
     */
    private String buildVersionString()
    {
        // A new instance is created on each call, so every invocation reads the build info afresh.
        ManifestBuildInfo info = new ManifestBuildInfo();

        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(info.getVersion());
        sb.append(" build ");
        sb.append(info.getBuildTag());

        return sb.toString();
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 123;
        }
        return chars;

    }

    private static String decrypt(final char[] chars) {
        final int limit = chars.length;
        for (int i = 0; i < limit; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 33;
                break;
            case 1:
                chars[i] ^= 79;
                break;
            case 2:
                chars[i] ^= 33;
                break;
            case 3:
                chars[i] ^= 92;
                break;
            default:
                chars[i] ^= 123;
                break;
            }
        }
        return new String(chars).intern();
    }
}
