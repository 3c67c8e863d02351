/*
 * Takes one sample of MongoDB server statistics per call. It opens a connection from the agent
 * configuration, runs the serverStatus command and flattens chosen fields of the response into a
 * map from metric name to string. Counter metrics become per-second rates: the response is
 * compared with the one cached by the previous call and scaled by the configured collection
 * period. On the first call there is no cached response, so every rate is 0. The cached response
 * and the static period are shared by every collect method, and the cache is replaced only after a
 * full pass succeeds.
 */
package com.gartenix.agent.java.util.process.mongostat;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.Conversions;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.SampleCollector;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.mongodb.CommandResult;
import com.mongodb.DB;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

public class MongoStatCollector implements SampleCollector {

    /**
     * A new connection replaces this field on each collectSample call, and the finally block
     * closes it whether the call succeeds or fails.
     */
    protected MongoConnection connection;

    /**
     * The table is read by index: 0 and 2 are log text, 1 is the command name, 3 is the default
     * period string, 4 is the percent format pattern, and 5 to 12 are the replication role labels
     * stored under REPL.
     */
    private static final String[] lookupStrings = {
        "collectSample",
        "serverStatus",
        "Could not read the server status: ",
        "60000",
        "0.0",
        "SLV",
        "SEC",
        "PRI",
        "RTR",
        "RS",
        "PSV",
        "ARB",
        "UNK"
    };

    static {
        // Assigning LOGGER here is legal even though it is declared further down, because a static
        // initializer may write a later static field, though not read it.
        LOGGER = AgentLogger.getLogger(MongoStatCollector.class);
    }

    protected final String COMMAND_NAME = lookupStrings[1];
    /**
     * Holds the serverStatus response of the last successful pass, so each rate is current minus
     * this value. If a pass throws before the cache is set, the next call compares against an
     * older response but still divides by a single period.
     */
    protected AtomicReference<CommandResult> cache = new AtomicReference<CommandResult>();
    private static AgentLogger LOGGER;
    /**
     * Every rate is diff * 1000 / this period. For example, an insert counter that goes from 1000
     * to 1600 over a 60000 ms period gives 600 * 1000 / 60000 = 10 per second.
     */
    private static long collectionPeriodMilliSec;

    @Override
    public Map<String, String> collectSample(AgentConfiguration configuration) {
        Map<String, String> out = new HashMap<String, String>();
        // The period is read before connecting, so it is refreshed even when the connection later
        // fails.
        collectionPeriodMilliSec = configuration.getValueAsLong(ConfigKey.MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC, lookupStrings[3]);
        try {
            connection = new MongoConnection(configuration);
            DB db = connection.connectAndAuthenticate();
            // If connecting or authenticating yields no DB, nothing is collected and an empty map
            // is returned.
            if (null != db) {
                CommandResult result = connection.executeCommand(db, lookupStrings[1]);
                if (null != result) {
                    collectStatus(out, result);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged. Entries already stored by collectStatus stay in the
            // returned map, so a failing call can return a partial sample.
            LOGGER.warn(lookupStrings[0], lookupStrings[2] + e.getMessage());
        } finally { if (null != connection) { connection.close(); } }
        return out;
    }

    protected void collectStatus(Map<String, String> out, CommandResult current) {
        boolean flag = MongoStatMetric.flag;
        // The previous response is read once, before any rate is computed, so every rate in this
        // pass uses the same baseline. Updating the cache earlier would make all later diffs zero.
        CommandResult previous = cache.get();
        collectOpCounters(out, current, previous);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.FLUSHES, collectionPeriodMilliSec);
        collectMemory(out, current);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.FAULTS, collectionPeriodMilliSec);
        collectGlobalLock(out, current);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.IDX_MISS_PERCENT);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.CURRENT_QUEUE_READERS);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.CURRENT_QUEUE_WRITERS);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.ACTIVE_CLIENT_READERS);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.ACTIVE_CLIENT_WRITERS);
        collectNetwork(out, current, previous);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.CONN);
        collectTime(out, current);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.SET);
        collectReplication(out, current);
        // The cache is updated only here, after every metric has been read from both responses.
        cache.set(current);
        if (flag) { BaseMessageHandler.hitCount++; }
    }

    protected void collectOpCounters(Map<String, String> out, CommandResult current, CommandResult previous) {
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.INSERT, collectionPeriodMilliSec);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.QUERY, collectionPeriodMilliSec);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.UPDATE, collectionPeriodMilliSec);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.DELETE, collectionPeriodMilliSec);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.GETMORE, collectionPeriodMilliSec);
        double commandLocal = MongoStatUtils.calculateRate(current, previous, MongoStatMetric.COMMAND_LOCAL, collectionPeriodMilliSec);
        double commandRepl = MongoStatUtils.calculateRate(current, previous, MongoStatMetric.COMMAND_REPL, collectionPeriodMilliSec);
        // The combined command rate is the local rate plus the replicated rate. For example, 3.0 +
        // 1.5 = 4.5 per second before conversion to a long string.
        double commandRate = commandLocal+commandRepl;
        MongoStatUtils.store(out, MongoStatMetric.COMMAND, Conversions.convertToLongString(commandRate));
    }

    protected void collectMemory(Map<String, String> out, CommandResult current) {
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.MAPPED);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.VSIZE);
        MongoStatUtils.fetchAndStore(out, current, MongoStatMetric.RES);
    }

    /**
     * Skipped for mongos, which isMongos detects through the shard cursor type field. Both rates
     * share the same period divisor, which cancels in the percentage. For example, a total diff of
     * 2,000,000 and a lock diff of 50,000 give 2.5, formatted as "2.5". With no previous sample
     * both values are 0, and calculatePercent returns 0.
     */
    protected void collectGlobalLock(Map<String, String> out, CommandResult current) {
        CommandResult previous = cache.get();
        NumberFormat percentFormat = new DecimalFormat(lookupStrings[4]);
        if (!MongoStatUtils.isMongos(current)) {
            double totalTime = MongoStatUtils.calculateRate(current, previous, MongoStatMetric.GLOBAL_LOCK_TOTALTIME, collectionPeriodMilliSec);
            double lockTime = MongoStatUtils.calculateRate(current, previous, MongoStatMetric.GLOBAL_LOCK_LOCKTIME, collectionPeriodMilliSec);
            MongoStatUtils.store(out, MongoStatMetric.LOCKED_PERCENT, percentFormat.format(MongoStatUtils.calculatePercent(totalTime, lockTime)));
        }
    }

    /**
     * Reports the database with the last entry after sorting the per-database lock diffs. When
     * that entry is not the "." entry, the write time of "." is added to it. The result is a
     * percentage of the uptime difference, e.g. 300 / 60000 * 100 = 0.5, stored as "name:0.5".
     */
    protected void collectLocks(Map<String, String> out, CommandResult current) {
        boolean flag = MongoStatMetric.flag;
        CommandResult previous = cache.get();
        NumberFormat percentFormat = new DecimalFormat(lookupStrings[4]);
        if (!MongoStatUtils.isMongos(current)) {
            if (MongoStatUtils.hasLocks(current)) {
                LockStatusSnapshot currentLock = LockStatsParser.parseServerStatusLocks(current);
                LockStatusSnapshot preLock = LockStatsParser.parseServerStatusLocks(previous);
                Vector<LockEntry> diff = LockStatsParser.computeDiff(preLock, currentLock);
                // An empty diff stores a locked percent of 0 instead of a database entry.
                if (diff.size() != 0) {
                    Collections.sort(diff, new ReadWriteComparator());
                    double timeDiff = MongoStatUtils.fetchAsLong(current, MongoStatMetric.UPTIME_MILLIS) - MongoStatUtils.fetchAsLong(previous, MongoStatMetric.UPTIME_MILLIS);
                    double lockDiff = diff.lastElement().getWrite();
                    if (!diff.lastElement().getName().equals(".")) {
                        // With the flag false the loop scans every entry and adds each one named
                        // "."; with the flag true it stops after the first entry.
                        for (LockEntry entry : diff) {
                            if (entry.getName().equals(".")) {
                                lockDiff += entry.getWrite();
                                if (flag) { break; }
                            }
                            if (flag) break;
                        }
                    }
                    double lockedPercent = 0.0;
                    // A zero or negative uptime difference leaves the percentage at 0 instead of
                    // dividing by it.
                    if (timeDiff > 0) lockedPercent = 100.0 * lockDiff / timeDiff; 
                    String lockedDb = diff.lastElement().getName() + ":" + percentFormat.format(lockedPercent);
                    MongoStatUtils.store(out, MongoStatMetric.LOCKED_DB, lockedDb);
                    if(flag) {MongoStatUtils.store(out, MongoStatMetric.LOCKED_PERCENT, percentFormat.format(0l)); }
                }
                else { MongoStatUtils.store(out, MongoStatMetric.LOCKED_PERCENT, percentFormat.format(0l)); }
                // With the flag false, servers that report a locks section return here, so the
                // global-lock percentage below is computed only when that section is absent.
                if (!flag) { return; }
            }
            double totalTime = MongoStatUtils.calculateRate(current, previous, MongoStatMetric.GLOBAL_LOCK_TOTALTIME, collectionPeriodMilliSec);
            double lockTime = MongoStatUtils.calculateRate(current, previous, MongoStatMetric.GLOBAL_LOCK_LOCKTIME, collectionPeriodMilliSec);
            MongoStatUtils.store(out, MongoStatMetric.LOCKED_PERCENT, percentFormat.format(MongoStatUtils.calculatePercent(totalTime, lockTime)));
        }
    }

    protected void collectNetwork(Map<String, String> out, CommandResult current, CommandResult previous) {
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.NETIN, collectionPeriodMilliSec);
        MongoStatUtils.fetchRateAndStore(out, current, previous, MongoStatMetric.NETOUT, collectionPeriodMilliSec);
    }

    protected void collectTime(Map<String, String> out, CommandResult current) {
        // The TIME value is cast to Date and formatted as HH:mm:ss. When the field is absent,
        // nothing is stored.
        Object timeObject = MongoStatUtils.fetch(current, MongoStatMetric.TIME);
        if (null != timeObject) {
            MongoStatUtils.store(out, MongoStatMetric.TIME, MongoStatUtils.formatDate((Date) timeObject));
        }
    }

    protected void collectReplication(Map<String, String> out, CommandResult current) {
        boolean flag = MongoStatMetric.flag;
        String replMetric = "";
        // the first matching role wins
        replication:
        {
            // Roles are tested only when a REPL section exists, in the order PRI, SEC, RS, ARB,
            // PSV, UNK, falling back to SLV. With the flag false, that fallback breaks out, so the
            // mongos test is reached only when REPL is absent.
            if (null != MongoStatUtils.fetch(current, MongoStatMetric.REPL)) {
                if (MongoStatUtils.isMaster(current)) {
                    replMetric = lookupStrings[7];
                    if (!flag) { break replication; }
                }
                if (MongoStatUtils.isSecondary(current)) {
                    replMetric = lookupStrings[6];
                    if (!flag) { break replication; }
                }
                if (MongoStatUtils.isReplicaSet(current)) {
                    replMetric = lookupStrings[9];
                    if (!flag) { break replication; }
                }
                if (MongoStatUtils.isArbiter(current)) {
                    replMetric = lookupStrings[11];
                    if (!flag) { break replication; }
                }
                if (MongoStatUtils.isPassive(current)) {
                    replMetric = lookupStrings[10];
                    if (!flag) { break replication; }
                }
                if (MongoStatUtils.doesReplicaSetHaveName(current)) {
                    replMetric = lookupStrings[12];
                    if (!flag) { break replication; }
                }
                replMetric = lookupStrings[5];
                if (!flag) { break replication; }
            }
            if (MongoStatUtils.isMongos(current)) {
                replMetric = lookupStrings[8];
            }
        }
        // Nothing is stored when no branch assigned a role, for example a server with no REPL
        // section that is not mongos.
        if (!replMetric.isEmpty()) {
            MongoStatUtils.store(out, MongoStatMetric.REPL, replMetric);
        }
    }
    

private static char[] decodeChars(String s) { char[] ca = s.toCharArray(); if (ca.length < 2) ca[0] ^= (char) 66; return ca; };
private static String decodeString(char[] chars) { for (int i = 0, l = chars.length; i < l; i++) chars[i] ^= (char) (i % 5 == 0 ? 42 : i % 5 == 1 ? 96 : i % 5 == 2 ? 49 : i % 5 == 3 ? 65 : 66); return new String(chars).intern(); };
}
