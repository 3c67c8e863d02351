/*
 * Holds the state of one active check: when it is next due and how often it repeats, its item id
 * and key, its log-reading position (last log name, stored oldest record key, last processed
 * record id), source, severity and status. ActiveCheckRegistry stores instances by item id and
 * updates them in place. ActiveCheckScheduler reads nextCheck and status to decide which checks to
 * dispatch. Every field is volatile, so a value written on one thread is seen by others, but a
 * group of setter calls is not atomic. equals and hashCode cover all mutable fields, so any change
 * alters an instance's equality and hash.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.enums.ActiveCheckStatus;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;

public class ActiveCheck
{

    public static int hitCount = 0;

    /**
     * The constructor sets this to true; ActiveCheckRegistry clears it when a received check
     * updates one that is already stored.
     */
    private volatile boolean startNow;

    private volatile String itemId;

    private volatile String key;

    private volatile String severity;

    private volatile String source;

    private volatile String lastLogName;

    /**
     * This is the only long field; hashCode folds its two 32-bit halves together.
     */
    private volatile long lastProcessedRecordIdFromServer;

    private volatile String storedOldestRecordKey;

    /**
     * ActiveCheckRegistry.updateNextCheckFor adds this to TimeUtil.getNow(), so it must be in the
     * same unit as getNow.
     */
    private volatile int refreshPeriod;

    /**
     * ActiveCheckScheduler treats the check as due when this is at most TimeUtil.getNow(); the
     * default 0 is due whenever now is not negative.
     */
    private volatile int nextCheck;

    /**
     * ActiveCheckScheduler dispatches only checks whose status is ACTIVE.
     */
    private volatile ActiveCheckStatus status;

    public int getNextCheck()
    {
        return nextCheck;
    }

    public void setNextCheck(int nextCheck)
    {
        this.nextCheck = nextCheck;
    }

    public int getRefreshPeriod()
    {
        return refreshPeriod;
    }

    public void setRefreshPeriod(int refreshPeriod)
    {
        this.refreshPeriod = refreshPeriod;
    }

    public String getItemId()
    {
        return itemId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getLastLogName()
    {
        return lastLogName;
    }

    public void setLastLogName(String lastLogName)
    {
        this.lastLogName = lastLogName;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getSeverity()
    {
        return severity;
    }

    public void setSeverity(String severity)
    {
        this.severity = severity;
    }

    public String getStoredOldestRecordKey()
    {
        return storedOldestRecordKey;
    }

    public void setStoredOldestRecordKey(String storedOldestRecordKey)
    {
        this.storedOldestRecordKey = storedOldestRecordKey;
    }

    public boolean getStartNow()
    {
        return startNow;
    }

    public void setStartNow(boolean startNow)
    {
        this.startNow = startNow;
    }

    public long getLastProcessedRecordIdFromServer()
    {
        return lastProcessedRecordIdFromServer;
    }

    public void setLastProcessedRecordIdFromServer(long lastProcessedRecordIdFromServer)
    {
        this.lastProcessedRecordIdFromServer = lastProcessedRecordIdFromServer;
    }

    public ActiveCheckStatus getStatus()
    {
        return status;
    }

    public void setStatus(ActiveCheckStatus status)
    {
        this.status = status;
    }

    /**
     * Creates a default instance.
     */
    public ActiveCheck()
    {
        // Defaults: next check 0, refresh period 0, empty id, key, log name and record key, record
        // id 0, and status ACTIVE.
        this(0, 0, "", "", "", "", 0, ActiveCheckStatus.ACTIVE);
    }

    /**
     * Instantiates a new active check.
     *
     * @param nextCheck the next check
     * @param refreshPeriod the refresh period
     * @param itemId the item id
     * @param key the key
     * @param lastLogName the last log name
     * @param storedOldestRecordKey the stored oldest record key
     * @param lastProcessedRecordIdFromServer the last processed record id from server
     * @param status the status
     */
    public ActiveCheck(int nextCheck, int refreshPeriod, String itemId, String key,
            String lastLogName, String storedOldestRecordKey,
            long lastProcessedRecordIdFromServer, ActiveCheckStatus status)
    {
        int hits = hitCount; 
        this.nextCheck = nextCheck;
        this.refreshPeriod = refreshPeriod;
        this.itemId = itemId;
        this.key = key;
        this.lastLogName = lastLogName;
        // Source and severity are not constructor parameters; they start empty and change only
        // through their setters.
        this.source = "";
        this.severity = "";
        this.storedOldestRecordKey = storedOldestRecordKey;
        // A newly built check always has startNow true, whatever the arguments.
        this.startNow = true;
        this.lastProcessedRecordIdFromServer = lastProcessedRecordIdFromServer;
        this.status = status;

        if (BaseMessageHandler.hitCount != 0) hitCount = ++hits;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Combines every field with the usual multiply-by-31 scheme, using the same fields that
        // equals compares. An instance used as a hash key must not be changed afterwards.
        final int prime = 31;
        int result = 1;
        int hits = hitCount; 
        result =
                prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result =
                prime * result + ((lastLogName == null) ? 0 : lastLogName.hashCode());
        // Example of the fold: an id of 2^32 + 5 shifted right by 32 gives 1, XOR with the id
        // gives 2^32 + 4, and the int cast keeps 4.
        result =
                prime
                        * result
                        + (int) (lastProcessedRecordIdFromServer ^ (lastProcessedRecordIdFromServer >>> 32));
        result = prime * result + nextCheck;
        result = prime * result + refreshPeriod;
        result = prime * result + ((severity == null) ? 0 : severity.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (startNow ? 1231 : 1237);
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result =
                prime
                        * result
                        + ((storedOldestRecordKey == null) ? 0 : storedOldestRecordKey.hashCode());

        if (hits != 0) BaseMessageHandler.hitCount = ++BaseMessageHandler.hitCount;

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Checks identity, null and exact class first, then every field; strings are compared
        // null-safely and status by reference.
        if (this == obj) return true;
        if (obj == null) return false;
        // Because getClass is used rather than instanceof, an instance of a subclass never equals
        // a plain ActiveCheck.
        if (getClass() != obj.getClass()) return false;
        ActiveCheck other = (ActiveCheck) obj;
        if (itemId == null)
        {
            if (other.itemId != null) return false;
        }
        else if (!itemId.equals(other.itemId)) return false;
        if (key == null)
        {
            if (other.key != null) return false;
        }
        else if (!key.equals(other.key)) return false;
        if (lastLogName == null)
        {
            if (other.lastLogName != null) return false;
        }
        else if (!lastLogName.equals(other.lastLogName)) return false;
        if (lastProcessedRecordIdFromServer != other.lastProcessedRecordIdFromServer)
            return false;
        if (nextCheck != other.nextCheck) return false;
        if (refreshPeriod != other.refreshPeriod) return false;
        if (severity == null)
        {
            if (other.severity != null) return false;
        }
        else if (!severity.equals(other.severity)) return false;
        if (source == null)
        {
            if (other.source != null) return false;
        }
        else if (!source.equals(other.source)) return false;
        if (startNow != other.startNow) return false;
        if (status != other.status) return false;
        if (storedOldestRecordKey == null)
        {
            if (other.storedOldestRecordKey != null) return false;
        }
        else if (!storedOldestRecordKey.equals(other.storedOldestRecordKey)) return false;
        return true;
    }
}
