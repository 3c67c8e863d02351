/*
 * Wraps another SigarProxy and forwards each of its methods unchanged, with every forwarding
 * method declared synchronized on this wrapper. Calls from different threads through one wrapper
 * therefore run one at a time. Results, including arrays, maps and lists, are returned as the
 * delegate gives them with no copy, and exceptions pass through untouched. SigarHolder builds one
 * such wrapper around a Sigar, so all access that goes through getInstance is serialized.
 */
package com.gartenix.agent.java.sigar;

import java.util.List;
import java.util.Map;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.DirStat;
import org.hyperic.sigar.DirUsage;
import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.FileInfo;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemMap;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.MultiProcCpu;
import org.hyperic.sigar.NetConnection;
import org.hyperic.sigar.NetInfo;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.NetRoute;
import org.hyperic.sigar.NetStat;
import org.hyperic.sigar.NfsClientV2;
import org.hyperic.sigar.NfsClientV3;
import org.hyperic.sigar.NfsServerV2;
import org.hyperic.sigar.NfsServerV3;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcCred;
import org.hyperic.sigar.ProcCredName;
import org.hyperic.sigar.ProcExe;
import org.hyperic.sigar.ProcFd;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcStat;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.ProcTime;
import org.hyperic.sigar.ResourceLimit;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.Swap;
import org.hyperic.sigar.Tcp;
import org.hyperic.sigar.Uptime;
import org.hyperic.sigar.Who;

/**
 * The lock is the wrapper itself, so code that holds the delegate and calls it directly is not
 * serialized with callers of this class.
 */
public class DecoratingSigarProxy implements SigarProxy {

	/**
	 * Set once in the constructor and never reassigned here; a null delegate is not rejected and
	 * fails only when a method is first called.
	 */
	private SigarProxy decorated;

	/**
	 * Stores the given reference rather than a copy, so the delegate stays shared with whoever
	 * created it.
	 */
	public DecoratingSigarProxy(SigarProxy decorated) {
		this.decorated = decorated;
	}

	/**
	 * Each method holds the lock for the whole delegate call, so a slow call here or in any other
	 * method blocks every other thread using this wrapper until it returns or throws; the lock is
	 * released on both paths.
	 */
	public synchronized Cpu getCpu() throws SigarException {
		return decorated.getCpu();
	}

	public synchronized CpuInfo[] getCpuInfoList() throws SigarException {
		return decorated.getCpuInfoList();
	}

	public synchronized Cpu[] getCpuList() throws SigarException {
		return decorated.getCpuList();
	}

	public synchronized CpuPerc getCpuPerc() throws SigarException {
		return decorated.getCpuPerc();
	}

	public synchronized CpuPerc[] getCpuPercList() throws SigarException {
		return decorated.getCpuPercList();
	}

	/**
	 * Methods that take a path pass the string straight to the delegate; this class does no
	 * checking for null or empty paths.
	 */
	public synchronized DirStat getDirStat(String s) throws SigarException {
		return decorated.getDirStat(s);
	}

	public synchronized DirUsage getDirUsage(String s) throws SigarException {
		return decorated.getDirUsage(s);
	}

	public synchronized DiskUsage getDiskUsage(String s) throws SigarException {
		return decorated.getDiskUsage(s);
	}

	public synchronized String getFQDN() throws SigarException {
		return decorated.getFQDN();
	}

	public synchronized FileInfo getFileInfo(String s) throws SigarException {
		return decorated.getFileInfo(s);
	}

	public synchronized FileSystem[] getFileSystemList() throws SigarException {
		return decorated.getFileSystemList();
	}

	public synchronized FileSystemMap getFileSystemMap() throws SigarException {
		return decorated.getFileSystemMap();
	}

	/**
	 * getMountedFileSystemUsage is forwarded separately from this method; any difference between
	 * the two lies in the delegate.
	 */
	public synchronized FileSystemUsage getFileSystemUsage(String s) throws SigarException {
		return decorated.getFileSystemUsage(s);
	}

	public synchronized FileInfo getLinkInfo(String s) throws SigarException {
		return decorated.getLinkInfo(s);
	}

	public synchronized double[] getLoadAverage() throws SigarException {
		return decorated.getLoadAverage();
	}

	public synchronized Mem getMem() throws SigarException {
		return decorated.getMem();
	}

	public synchronized FileSystemUsage getMountedFileSystemUsage(String s) throws SigarException {
		return decorated.getMountedFileSystemUsage(s);
	}

	public synchronized MultiProcCpu getMultiProcCpu(String s) throws SigarException {
		return decorated.getMultiProcCpu(s);
	}

	public synchronized ProcMem getMultiProcMem(String s) throws SigarException {
		return decorated.getMultiProcMem(s);
	}

	/**
	 * The int flags argument is passed through as is; its meaning and any validation belong to the
	 * delegate.
	 */
	public synchronized NetConnection[] getNetConnectionList(int i) throws SigarException {
		return decorated.getNetConnectionList(i);
	}

	public synchronized NetInfo getNetInfo() throws SigarException {
		return decorated.getNetInfo();
	}

	public synchronized NetInterfaceConfig getNetInterfaceConfig() throws SigarException {
		return decorated.getNetInterfaceConfig();
	}

	public synchronized NetInterfaceConfig getNetInterfaceConfig(String s) throws SigarException {
		return decorated.getNetInterfaceConfig(s);
	}

	public synchronized String[] getNetInterfaceList() throws SigarException {
		return decorated.getNetInterfaceList();
	}

	public synchronized NetInterfaceStat getNetInterfaceStat(String s) throws SigarException {
		return decorated.getNetInterfaceStat(s);
	}

	/**
	 * The long and String overloads differ only in the argument type they forward; this class does
	 * no conversion between the two forms.
	 */
	public synchronized String getNetListenAddress(long l) throws SigarException {
		return decorated.getNetListenAddress(l);
	}

	public synchronized String getNetListenAddress(String s) throws SigarException {
		return decorated.getNetListenAddress(s);
	}

	public synchronized NetRoute[] getNetRouteList() throws SigarException {
		return decorated.getNetRouteList();
	}

	/**
	 * Unlike most methods here, this one and getPid declare no SigarException, matching the
	 * SigarProxy signatures they implement, yet they still take the same lock.
	 */
	public synchronized String getNetServicesName(int i, long l) {
		return decorated.getNetServicesName(i, l);
	}

	public synchronized NetStat getNetStat() throws SigarException {
		return decorated.getNetStat();
	}

	public synchronized NfsClientV2 getNfsClientV2() throws SigarException {
		return decorated.getNfsClientV2();
	}

	public synchronized NfsClientV3 getNfsClientV3() throws SigarException {
		return decorated.getNfsClientV3();
	}

	public synchronized NfsServerV2 getNfsServerV2() throws SigarException {
		return decorated.getNfsServerV2();
	}

	public synchronized NfsServerV3 getNfsServerV3() throws SigarException {
		return decorated.getNfsServerV3();
	}

	public synchronized long getPid() {
		return decorated.getPid();
	}

	/**
	 * Process methods come in pairs, one taking a numeric pid and one taking a string; each
	 * forwards its own argument, so both forms get identical locking.
	 */
	public synchronized String[] getProcArgs(long l) throws SigarException {
		return decorated.getProcArgs(l);
	}

	public synchronized String[] getProcArgs(String s) throws SigarException {
		return decorated.getProcArgs(s);
	}

	public synchronized ProcCpu getProcCpu(long l) throws SigarException {
		return decorated.getProcCpu(l);
	}

	public synchronized ProcCpu getProcCpu(String s) throws SigarException {
		return decorated.getProcCpu(s);
	}

	public synchronized ProcCred getProcCred(long l) throws SigarException {
		return decorated.getProcCred(l);
	}

	public synchronized ProcCred getProcCred(String s) throws SigarException {
		return decorated.getProcCred(s);
	}

	public synchronized ProcCredName getProcCredName(long l) throws SigarException {
		return decorated.getProcCredName(l);
	}

	public synchronized ProcCredName getProcCredName(String s) throws SigarException {
		return decorated.getProcCredName(s);
	}

	/**
	 * The raw Map returned here, like the List from getProcModules, is handed back exactly as the
	 * delegate returned it.
	 */
	public synchronized Map getProcEnv(long l) throws SigarException {
		return decorated.getProcEnv(l);
	}

	public synchronized Map getProcEnv(String s) throws SigarException {
		return decorated.getProcEnv(s);
	}

	public synchronized String getProcEnv(long l, String s) throws SigarException {
		return decorated.getProcEnv(l, s);
	}

	public synchronized String getProcEnv(String s, String s1) throws SigarException {
		return decorated.getProcEnv(s, s1);
	}

	public synchronized ProcExe getProcExe(long l) throws SigarException {
		return decorated.getProcExe(l);
	}

	public synchronized ProcExe getProcExe(String s) throws SigarException {
		return decorated.getProcExe(s);
	}

	public synchronized ProcFd getProcFd(long l) throws SigarException {
		return decorated.getProcFd(l);
	}

	public synchronized ProcFd getProcFd(String s) throws SigarException {
		return decorated.getProcFd(s);
	}

	/**
	 * The pid array is returned as is; processes can start or stop once the lock is released, so
	 * the list may be stale by the time a caller uses it.
	 */
	public synchronized long[] getProcList() throws SigarException {
		return decorated.getProcList();
	}

	public synchronized ProcMem getProcMem(long l) throws SigarException {
		return decorated.getProcMem(l);
	}

	public synchronized ProcMem getProcMem(String s) throws SigarException {
		return decorated.getProcMem(s);
	}

	public synchronized List getProcModules(long l) throws SigarException {
		return decorated.getProcModules(l);
	}

	public synchronized List getProcModules(String s) throws SigarException {
		return decorated.getProcModules(s);
	}

	/**
	 * Both getProcPort overloads forward their two arguments in the order they arrive.
	 */
	public synchronized long getProcPort(int i, long l) throws SigarException {
		return decorated.getProcPort(i, l);
	}

	public synchronized long getProcPort(String s, String s1) throws SigarException {
		return decorated.getProcPort(s, s1);
	}

	/**
	 * Host-wide calls such as this take the same lock as per-process calls, so one lock covers
	 * everything rather than one per resource.
	 */
	public synchronized ProcStat getProcStat() throws SigarException {
		return decorated.getProcStat();
	}

	public synchronized ProcState getProcState(long l) throws SigarException {
		return decorated.getProcState(l);
	}

	public synchronized ProcState getProcState(String s) throws SigarException {
		return decorated.getProcState(s);
	}

	public synchronized ProcTime getProcTime(long l) throws SigarException {
		return decorated.getProcTime(l);
	}

	public synchronized ResourceLimit getResourceLimit() throws SigarException {
		return decorated.getResourceLimit();
	}

	public synchronized ProcTime getProcTime(String s) throws SigarException {
		return decorated.getProcTime(s);
	}

	public synchronized long getServicePid(String s) throws SigarException {
		return decorated.getServicePid(s);
	}

	public synchronized Swap getSwap() throws SigarException {
		return decorated.getSwap();
	}

	public synchronized Tcp getTcp() throws SigarException {
		return decorated.getTcp();
	}

	public synchronized Uptime getUptime() throws SigarException {
		return decorated.getUptime();
	}

	/**
	 * Because the class implements SigarProxy, any new abstract method on that interface needs a
	 * matching forwarder here or this class stops compiling.
	 */
	public synchronized Who[] getWhoList() throws SigarException {
		return decorated.getWhoList();
	}
}
