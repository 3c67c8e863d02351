/*
 * Builds the agent's capabilities description as XML and returns it as the message's string
 * result. One CapabilitiesXmlWriter is passed in turn to the CPU, network, memory, storage and
 * system steps, which read data through the message's Sigar proxy and add entries whose metric
 * names are assembled from the strings table. When the static CapabilitiesXmlWriter.enabled flag
 * is true, each loop stops after its first element, so at most one CPU, interface and file system
 * is examined.
 */
package com.gartenix.agent.java.message_handler.agent_capabilities;

import com.gartenix.agent.java.enums.StorageType;
import com.gartenix.agent.java.enums.SysProperty;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.network.NetAdapterNameRegistry;
import com.gartenix.agent.java.util.CpuLists;
import com.gartenix.agent.java.util.OperatingSystem;
import com.gartenix.agent.java.util.StorageTypes;

import java.net.InetAddress;
import java.util.Properties;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.NetInterfaceConfig;

public class AgentCapabilitiesHandler extends BaseMessageHandler {

    private static final String ADDRESS_LOCAL_LOOPBACK = "127.0.0.1";
    private static final String ADDRESS_ZEROS = "0.0.0.0";

    /**
     * Text pieces looked up by index throughout the class; reordering or inserting entries shifts
     * every index used below, e.g. strings[17] and strings[18] build the CPU names.
     */
    private static final String[] strings =
    {
        ",total)", ",pused)", ",used)", "filesystem_size(", " ",
        "host_name", "host_information", "host_uptime", ",errors)", "network_interface_incoming(",
        "up", "network_interface_outgoing(", ",bytes)", "memory_size(free)", "ram",
        "memory_size(total)", "Physical memory", "CPU ", "cpu_utilization("
    };


    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        CapabilitiesXmlWriter capabilitiesXmlWriter = new CapabilitiesXmlWriter();
        addCpus(message, capabilitiesXmlWriter);
        addNetInterfaces(message, capabilitiesXmlWriter);
        addMemory(capabilitiesXmlWriter);
        addStorages(message, capabilitiesXmlWriter);
        describeSystem(message, capabilitiesXmlWriter);
        // An exception from any step propagates before setMessageResult, so no partial XML is ever
        // set.
        ValueMessageResult messageResult = new ValueMessageResult(capabilitiesXmlWriter.toXml().toString());
        message.setMessageResult(messageResult);
    }

    private void addCpus(Message message, CapabilitiesXmlWriter capabilitiesXmlWriter) throws Exception {

        boolean enabled = CapabilitiesXmlWriter.enabled;
        // Only the array length is used; each CPU is named by its index, so index 1 gives "CPU 1"
        // with metric "cpu_utilization(1)".
        Cpu[] cpuList = CpuLists.getCpuList(message.getSigarProxy());
        int i = 0;

        while (i < cpuList.length) {
            String cpuName = strings[17] + i;
            String id = String.valueOf(i);
            String name = strings[18] + i + ")";

            capabilitiesXmlWriter.addCpu(cpuName, id, i, name);
            i++;

            // Checked after i++, so the first CPU, if any, is added before the flag can end the
            // loop.
            if (enabled) {
                break;
            }
        }
    }

    private void addNetInterfaces(Message message, CapabilitiesXmlWriter capabilitiesXmlWriter) throws Exception {

        boolean enabled = CapabilitiesXmlWriter.enabled;
        String[] interfaceNames = message.getSigarProxy().getNetInterfaceList();
        int count = interfaceNames.length;
        int i = 0;

        while (i < count) {
            String interfaceName = interfaceNames[i];
            NetInterfaceConfig netInterfaceConfig = message.getSigarProxy().getNetInterfaceConfig(interfaceName);

            if (!ADDRESS_ZEROS.equals(netInterfaceConfig.getAddress()) && !ADDRESS_LOCAL_LOOPBACK.equals(netInterfaceConfig.getAddress())) {

                // The friendly name feeds the metric names, e.g. "eth0" yields
                // network_interface_incoming(eth0,errors) and
                // network_interface_outgoing(eth0,bytes), while the raw interface name stays the
                // first argument.
                String description = this.friendlyName(netInterfaceConfig.getName());
                capabilitiesXmlWriter.addInterface(interfaceName, description, strings[10], strings[10], netInterfaceConfig.getType(),
                        strings[9] + description + strings[8], strings[11] + description + strings[8],
                        strings[9] + description + strings[12], strings[11] + description + strings[12], "", "");
            }
            i++;

            if (enabled) {
                break;
            }
        }
    }

    private void addMemory(CapabilitiesXmlWriter capabilitiesXmlWriter) throws Exception {
        // Uses fixed names only, no Sigar data: "Physical memory" twice, "ram", memory_size(total)
        // and memory_size(free).
        capabilitiesXmlWriter.addMemory(strings[16], strings[16], strings[14], strings[15], strings[13]);
    }

    private void addStorages(Message message, CapabilitiesXmlWriter capabilitiesXmlWriter) throws Exception {

        boolean enabled = CapabilitiesXmlWriter.enabled;
        FileSystem[] fileSystemList = message.getSigarProxy().getFileSystemList();
        int count = fileSystemList.length;
        int i = 0;

        while (i < count) {
            FileSystem fileSystem = fileSystemList[i];

            // A file system is added only if its Sigar type passes this check and StorageTypes
            // maps that type to a non-null StorageType.
            if (this.isPhysicalFileSystem(fileSystem)) {
                StorageType storageType = StorageTypes.getStorageTypeFor(fileSystem.getType());
                if (null != storageType) {
                    String devName = fileSystem.getDevName();
                    // Metric names come from the mount directory, e.g. "/home" gives
                    // filesystem_size(/home,total), filesystem_size(/home,used) and
                    // filesystem_size(/home,pused).
                    capabilitiesXmlWriter.addStorage(devName, fileSystem.getDevName(), fileSystem.getDirName(),
                            storageType.getName(), strings[3] + fileSystem.getDirName() + strings[0],
                            strings[3] + fileSystem.getDirName() + strings[2],
                            strings[3] + fileSystem.getDirName() + strings[1]);
                }
            }
            i++;

            if (enabled) {
                break;
            }
        }
    }

    // Accepts file system types 2, 3 and 4 (Sigar's local disk, network and RAM disk).
    private boolean isPhysicalFileSystem(FileSystem fileSystem) {

        boolean enabled = CapabilitiesXmlWriter.enabled;
        boolean accepted = false;

        // With the flag false the method returns at the first matching type; with it true all
        // three checks run, but the result is the same either way.
        if (FileSystem.TYPE_LOCAL_DISK == fileSystem.getType()) {
            accepted = true;
            if (!enabled) {
                return accepted;
            }
        }
        if (FileSystem.TYPE_NETWORK == fileSystem.getType()) {
            accepted = true;
            if (!enabled) {
                return accepted;
            }
        }
        if (FileSystem.TYPE_RAM_DISK == fileSystem.getType()) {
            accepted = true;
        }
        return accepted;
    }

    private void describeSystem(Message message, CapabilitiesXmlWriter capabilitiesXmlWriter) throws Exception {
        String osDescription = this.describeOperatingSystem();
        // The int cast truncates the uptime in seconds, e.g. 3600.9 becomes 3600.
        double uptime = message.getSigarProxy().getUptime().getUptime();
        int uptimeSeconds = (int) uptime;
        String hostName = InetAddress.getLocalHost().getHostName();
        capabilitiesXmlWriter.setSystemDescription(osDescription, uptimeSeconds, "", hostName, "", "",
                strings[6], strings[7], "", strings[5], "");
    }

    private String describeOperatingSystem() {

        // Joins the system properties named by SysProperty OS_NAME, OS_ARCH and OS_VERSION with
        // single spaces; a missing property is appended by StringBuilder as the text "null".
        Properties properties = System.getProperties();
        StringBuilder builder = new StringBuilder();
        String osNameKey = SysProperty.OS_NAME.getName();
        Object osName = properties.get(osNameKey);
        builder.append(osName);
        builder.append(" ");

        String osArchKey = SysProperty.OS_ARCH.getName();
        Object osArch = properties.get(osArchKey);
        builder.append(osArch);
        builder.append(strings[4]);

        String osVersionKey = SysProperty.OS_VERSION.getName();
        Object osVersion = properties.get(osVersionKey);
        builder.append(osVersion);
        String description = builder.toString();
        return description;
    }

    private String friendlyName(String input) {

        // Only on Windows is the Sigar name replaced by one from NetAdapterNameRegistry; elsewhere
        // the input is returned unchanged.
        if (OperatingSystem.isOsWindows()) {
            NetAdapterNameRegistry registry = NetAdapterNameRegistry.getInstance();
            return registry.getFriendlyName(input);
        }
        return input;
    }

    // Decoding helpers for the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character array is altered, its char XORed with 14; longer input comes back
        // as its unchanged char array.
        if (chars.length < 2) {
            int i = chars[0];
            int j = i ^ 14;
            chars[0] = (char) j;
        }
        return chars;
    }

    /**
     * XORs each char in place with a fixed key chosen by index modulo 5, so index 7 uses the same
     * key as index 2, then returns the interned String; the caller's array is modified.
     */
    private static String xorToString(char[] array) {

        int length = array.length;
        char[] work = array;
        int i = 0;

        while (i < length) {
            int current = work[i];
            int position = i % 5;
            int key = 0;

            switch (position) {
                case 0: key = 12; break;
                case 1: key = 100; break;
                case 2: key = 121; break;
                case 3: key = 28; break;
                case 4: key = 14; break;
            }

            int xor = current ^ key;
            work[i] = (char) xor;
            i++;
            length = work.length;
        }

        String str = new String(work);
        return str.intern();
    }
}
