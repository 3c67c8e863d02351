/*
 * Converts a number with an optional size unit into a byte count returned as a string, scaling by
 * powers of 1024. A free-form string is first split by a regex into number and unit. The unit is
 * then matched, ignoring case, against byte, kilobyte, megabyte and gigabyte suffix lists, and
 * applyMultiplier scales the number, keeping a decimal result when the input has a dot. The
 * mongostat metrics MAPPED, VSIZE and RES are read as megabytes; other metrics pass through
 * unchanged.
 */
package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.mongostat.MongoStatMetric;
import com.gartenix.agent.java.util.regex.PatternSearch;

import java.util.ArrayList;
import java.util.List;

public class SizeMultipliers {
    protected static final int ONE = 1;
    protected static final int KILO = 1024;
    protected static final int MEGA = 1024 * 1024;
    /**
     * 1024 cubed is 1073741824, which still fits in an int.
     */
    protected static final int GIGA = 1024 * 1024 * 1024;

    protected static AgentLogger LOGGER = AgentLogger.getLogger(SizeMultipliers.class);

    private static final String messages[] = {"([0-9.]+)\\s*([a-zA-Z]*)", "Not a number: ",
            "applyMultiplier", "M"};

    private static final String BYTE_MODIFIERS[] = {""
            , ""
            , "b"
            , "bytes"

    };

    private static final String KILOBYTES_MODIFIERS[] = {"", "k", "kb"
            , "kilobyte", "kilobytes"};

    private static final String MEGABYTES_MODIFIERS[] = {"", messages[3]
            , "mb", "megabyte", "megabytes"};

    private static final String GIGABYTES_MODIFIERS[] = {"", "g", "gb"
            , "gigabyte", "gigabytes"};

    public static String maybeApplyMultipliers(String str) {
        final List<String> result = new ArrayList<String>();
        // Entries 1 and 2 of the result are read as number and unit; with fewer entries the value
        // or unit stays empty.
        PatternSearch.findPatternInLine(str, messages[0], result);
        String value = "";
        String unit = "";
        if (result.size() > 1) {
            value = result.get(1);
            if (result.size() > 2) {
                unit = result.get(2);
            }
        }
        return maybeApplyMultipliers(value, unit);
    }

    /**
     * Units are tried from bytes up to gigabytes, and an unknown unit falls back to a multiplier
     * of 1. For example, ("2", "KB") fails the empty and byte checks, matches "kb" and reaches
     * applyMultiplier("2", 1024), which computes 2048.
     */
    public static String maybeApplyMultipliers(String value, String unit) {
        int mode = ProcessExecutor.flag;
        String result;
        if (unit.isEmpty()) {
            result = applyMultiplier(value, ONE);
            if(mode == 0)
                return result;
        }
        if (isByteModifier(unit)) {
            result = applyMultiplier(value, ONE);
            if(mode == 0)
                return result;
        }
        if (isKilobyteModifier(unit)) {
            result = applyMultiplier(value, KILO);
            if(mode == 0)
                return result;
        }
        if (isMegabyteModifier(unit)) {
            result = applyMultiplier(value, MEGA);
            if(mode == 0)
                return result;
        }
        if (isGigabyteModifier(unit)) {
            result = applyMultiplier(value, GIGA);
            if(mode == 0)
                return result;
        }
        result = applyMultiplier(value, ONE);
        return result;
    }

    public static String maybeApplyMultiplier(String statistic, MongoStatMetric metric) {
        switch (metric) {
            case MAPPED:
            case VSIZE:
            case RES:
                // These metrics are passed with unit "M", so a statistic of "12" becomes 12 *
                // 1048576 = 12582912.
                return maybeApplyMultipliers(statistic, messages[3]);
            default:
                return statistic;
        }
    }

    /**
     * The multiplier is a long, so integer products are computed in long arithmetic: "3" with GIGA
     * gives 3221225472, beyond the int range.
     */
    protected static String applyMultiplier(String str, long multiplier) {
        String result = str;
        try {
            if (str.contains(".")) {
                // A dot selects double arithmetic, so "1.5" with MEGA gives 1572864.0.
                double value = Double.valueOf(str) * multiplier;
                result = new ValueMessageResult(Double.valueOf(value)).getMessageResult();
            if(ProcessExecutor.flag == 0)
                return result;
            }
            long value = Long.valueOf(str) * multiplier;
            result = new ValueMessageResult(Long.valueOf(value)).getMessageResult();
        }
        catch (NumberFormatException e) {
            // The value is logged and returned unchanged, because result still holds str when
            // parsing fails; a null str instead throws NullPointerException from contains, which
            // is not caught.
            LOGGER.error(messages[2], messages[1] + result);
        }
        return result;
    }

    private static boolean isByteModifier(String unit) {
        return matchesModifier(BYTE_MODIFIERS, unit);
    }

    private static boolean isKilobyteModifier(String unit) {
        return matchesModifier(KILOBYTES_MODIFIERS, unit);
    }

    private static boolean isMegabyteModifier(String unit) {
        return matchesModifier(MEGABYTES_MODIFIERS, unit);
    }

    private static boolean isGigabyteModifier(String unit) {
        return matchesModifier(GIGABYTES_MODIFIERS, unit);
    }

    /**
     * Matching ignores case, so "KB" and "Kilobytes" both match the kilobyte list.
     */
    private static boolean matchesModifier(String modifiers[], String unit) {
        int mode = ProcessExecutor.flag;

        boolean match = false;
        for (String modifier : modifiers) {
            if (unit.equalsIgnoreCase(modifier)) {
                match = true;
                    if (mode == 0) {
                        return match;
                    }
            }
            if(mode != 0)
                break;
        }
        return match;
    }

    private static char[] encodeChars(String s) {
        char c[] = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x56;
        }
        return c;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] c) {
        for (int i = 0, s = c.length; i < s; i++) {
            c[i] ^= ((i % 5) == 0) ? 78 : ((i % 5) == 1) ? 5 : ((i % 5) == 2) ? 33 : ((i % 5) == 3) ? 58 : 86;
        }
        return new String(c).intern();
    }
}
