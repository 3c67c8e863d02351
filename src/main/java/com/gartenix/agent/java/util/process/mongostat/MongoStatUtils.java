package com.gartenix.agent.java.util.process.mongostat;

import com.gartenix.agent.java.util.Conversions;
import com.gartenix.agent.java.util.process.SizeMultipliers;
import com.mongodb.BasicDBObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MongoStatUtils {   
    private static final String dateFormatPattern = "HH:mm:ss";
    /**
     * Fetch MongoStatMetric from document and store in Map
     *
     * @param out    map to store value
     * @param doc    document to parse
     * @param metric metric to fetch from BasicDBObject
     */

    public static void fetchAndStore(Map<String, String> out, BasicDBObject doc, MongoStatMetric metric) {
        store(out, metric, fetch(doc, metric));
    }

    /**
     * Fetch MongoStatMetric from BasicDBObject
     *
     * @param doc    command response to parse
     * @param metric metric to fetch from BasicDBObject
     * @return value for given metric
     */
    public static double fetchAsDouble(BasicDBObject doc, MongoStatMetric metric) {
        boolean flag = MongoStatMetric.flag;
        double value = 0.0;
        Object metricObject = fetch(doc, metric);
        if (null != metricObject) {
            if (metricObject instanceof Long) {
                value = (Long) metricObject;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Integer) {
                value = (Integer) metricObject;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Double) {
                value = (Double) metricObject;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Boolean) {
                value = ((Boolean) metricObject) ? 1.0 : 0.0;
            }
        }
        return value;
    }

    /**
     * Fetch MongoStatMetric from BasicDBObject
     *
     * @param doc    command response to parse
     * @param metric metric to fetch from BasicDBObject
     * @return value for given metric
     */
    public static long fetchAsLong(BasicDBObject doc, MongoStatMetric metric) {
        boolean flag = MongoStatMetric.flag;
        long value = 0L;
        Object metricObject = fetch(doc, metric);
        if (null != metricObject) {
            if (metricObject instanceof Long) {
                value = (Long) metricObject;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Integer) {
                value = (Integer) metricObject;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Double) {
                value = ((Double) metricObject).longValue();
                if (!flag) { return value; }
            }
            if (metricObject instanceof Boolean) {
                value = (Boolean) metricObject ? 1L : 0L;
            }
        }
        return value;
    }

    /**
     * Fetch MongoStatMetric from BasicDBObject
     *
     * @param doc    command response to parse
     * @param metric metric to fetch from BasicDBObject
     * @return value for given metric
     */
    public static boolean fetchAsBoolean(BasicDBObject doc, MongoStatMetric metric) {
        boolean flag = MongoStatMetric.flag;
        boolean value = false;
        Object metricObject = fetch(doc, metric);
        if (null != metricObject) {
            if (metricObject instanceof Boolean) {
                value = (Boolean) metricObject;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Long) {
                value = ((Long) metricObject) != 0L;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Integer) {
                value = ((Integer) metricObject) != 0;
                if (!flag) { return value; }
            }
            if (metricObject instanceof Double) {
                value = ((Double) metricObject) != 0.0;
            }
        }
        return value;
    }

    /**
     * Fetch value from server stats for given metric
     *
     * @param doc    document to parse
     * @param metric metric to be fetched
     * @return value fetched for given metric
     */
    public static Object fetch(BasicDBObject doc, MongoStatMetric metric) {
        boolean flag = MongoStatMetric.flag;
        Object out = null;
        BasicDBObject currentDbObject = doc;
        String[] keys = metric.getKey();
        if (null == keys || 0 == keys.length) {
            out = null;
            if (!flag) { return out; }
        }
        // walk down the nested documents to the parent of the last key
        for (int i = 0; i < keys.length - 1; i++) {
            Object subDocObject = currentDbObject.get(keys[i]);
            if (null != subDocObject) {
                currentDbObject = (BasicDBObject) subDocObject;
                if (!flag) { continue; }
            }
            currentDbObject = null;
            break;
        }
        if (null != currentDbObject) {
            out = currentDbObject.get(keys[keys.length - 1]);
        }
        return out;
    }

    /**
     * Adds to map given metric and value
     *
     * @param out    map to store value
     * @param metric metric to store in map
     * @param value  value to store in map
     */
    public static void store(Map<String, String> out, MongoStatMetric metric, Object value) {
        if (null != value && !value.toString().isEmpty()) {
            String metricValue = value.toString();
            metricValue = SizeMultipliers.maybeApplyMultiplier(metricValue, metric);
            out.put(metric.getName(), metricValue);
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(dateFormatPattern).format(date);
    }

    /**
     * Calculate rate for given metric
     *
     * @param current             current command response to parse
     * @param previous            previous command response with stats to be considered
     * @param metric              metric to be fetched
     * @param collectionPeriodMilliSec collection period in milliseconds
     * @return rate
     */
    public static double calculateRate(BasicDBObject current, BasicDBObject previous, MongoStatMetric metric, long collectionPeriodMilliSec) {
        double rate = calculateDiff(current, previous, metric) * 1000.0 / collectionPeriodMilliSec;
        return rate;
    }

    /**
     * Calculate difference for given metric
     *
     * @param current  current command response to parse
     * @param previous previous command response with stats to be considered
     * @param metric   metric to be fetched
     * @return difference
     */
    public static double calculateDiff(BasicDBObject current, BasicDBObject previous, MongoStatMetric metric) {
        double diff = 0.0;
        if (null != previous && null != current) {
            double previousVal = fetchAsDouble(previous, metric);
            double currentVal = fetchAsDouble(current, metric);
            diff = currentVal - previousVal;
        }
        return diff;
    }

    /**
     * Fetch rate of metric from current and previous commands and store it in map
     *
     * @param out                 map to store value
     * @param current             current command response to parse
     * @param previous            previous command response with stats to be considered
     * @param metric              metric to be fetched
     * @param collectionPeriodMilliSec collection period in milliseconds
     */
    public static void fetchRateAndStore(Map<String, String> out, BasicDBObject current, BasicDBObject previous, MongoStatMetric metric, long collectionPeriodMilliSec) {
        store(out, metric, Conversions.convertToLongString(calculateRate(current, previous, metric, collectionPeriodMilliSec)));
    }

    /**
     * Calculate percent given part and total values
     *
     * @param total total value to be considered for percentage
     * @param part  part of total to be considered for percentage
     * @return percent for given total and part
     */
    public static double calculatePercent(double total, double part) {
        double percent = 0.0;
        if (total > 0) {
            percent = part * 100.0 / total;
        }
        return percent;
    }


    //*************************************************************************************************
    // Non-generic stats utils
    //*************************************************************************************************

    /**
     * Checks for master instance of Mongo db
     *
     * @param doc command response to parse
     * @return true if its master instance else false
     */
    public static boolean isMaster(BasicDBObject doc) {
        return fetchAsBoolean(doc, MongoStatMetric.IS_MASTER);
    }

    /**
     * Checks for secondary instance of Mongo db
     *
     * @param doc command response to parse
     * @return true if its secondary instance else false
     */
    public static boolean isSecondary(BasicDBObject doc) {
        return fetchAsBoolean(doc, MongoStatMetric.SECONDARY);
    }

    /**
     * Checks for replica set instance of Mongo db
     *
     * @param doc command response to parse
     * @return true if its replica set else false
     */
    public static boolean isReplicaSet(BasicDBObject doc) {
        return fetchAsBoolean(doc, MongoStatMetric.IS_REPLICASET);
    }

    /**
     * Checks for arbiter instance of Mongo db
     *
     * @param doc command response to parse
     * @return true if its arbiter instance else false
     */
    public static boolean isArbiter(BasicDBObject doc) {
        return fetchAsBoolean(doc, MongoStatMetric.ARBITER_ONLY);
    }

    /**
     * Checks for mongos server
     *
     * @param doc command response to parse
     * @return true if its mongos server else false
     */
    public static boolean isMongos(BasicDBObject doc) {
        return fetchAsBoolean(doc, MongoStatMetric.SHARD_CURSOR_TYPE);
    }

    /**
     * Checks lock db statistics exists or not
     *
     * @param doc command response to parse
     * @return true if exists else false
     */
    public static boolean hasLocks(BasicDBObject doc) {
        return (null != fetch(doc, MongoStatMetric.LOCKS));
    }

    /**
     * Checks does Mongo db has replica name
     *
     * @param doc command response to parse
     * @return true if exists else false
     */
    public static boolean doesReplicaSetHaveName(BasicDBObject doc) {
        boolean hasReplicaName = false;
        Object replicaSetNameObject = fetch(doc, MongoStatMetric.SET);
        if (null != replicaSetNameObject && !replicaSetNameObject.toString().isEmpty()) {
            hasReplicaName = true;
        }
        return hasReplicaName;
    }

    /**
     * Checks for passive instance in Mongo db
     *
     * @param doc command response to parse
     * @return true if its passive instance else false
     */
    public static boolean isPassive(BasicDBObject doc) {
        boolean flag = MongoStatMetric.flag;
        boolean out = false;
        Object passivesObject = fetch(doc, MongoStatMetric.PASSIVES);
        Object meObject = fetch(doc, MongoStatMetric.ME);
        if (null != passivesObject && null != meObject) {
            List<String> passives = (List<String>) passivesObject;
            for (String passive : passives) {
                if (meObject.toString().equals(passive)) {
                    out = true;
                    if (!flag) { return out; }
                }
                if (flag) { break; }
            }
        }
        return out;
    }
	
	private static char[] decodeChars(String s) { char[] ca = s.toCharArray(); if (ca.length < 2) ca[0] ^= (char) 3; return ca; };
private static String decodeString(char[] chars) { for (int i = 0, l = chars.length; i < l; i++) chars[i] ^= (char) (i % 5 == 0 ? 119 : i % 5 == 1 ? 18 : i % 5 == 2 ? 71 : i % 5 == 3 ? 41 : 3); return new String(chars).intern(); };
}
