/*
 * Creates message handlers by looking up the handler class registered for a MessageHandlerType and
 * instantiating it through reflection, so each request gets a fresh, undecorated instance. The
 * table that maps types to classes is built once in the constructor and is not changed afterwards.
 * It is published through a final field, so later lookups read a fully populated map. Any failure
 * to create a handler, including a request for a type that has no entry, is reported as
 * AgentTaskException. MessageHandlerFactories wraps this factory in metrics decoration and
 * pooling, which is why handing a handler back here does nothing.
 */
package com.gartenix.agent.java.message_handler.factory;

import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.agent_attribute_timeouts.AgentAttributeTimeoutsHandler;
import com.gartenix.agent.java.message_handler.agent_avg_processing_time.AgentAvgProcessingTimeHandler;
import com.gartenix.agent.java.message_handler.agent_buildtag.AgentBuildtagHandler;
import com.gartenix.agent.java.message_handler.agent_capabilities.AgentCapabilitiesHandler;
import com.gartenix.agent.java.message_handler.agent_check.AgentCheckHandler;
import com.gartenix.agent.java.message_handler.agent_cpu_util.AgentCpuUtilHandler;
import com.gartenix.agent.java.message_handler.agent_current_version.AgentCurrentVersionHandler;
import com.gartenix.agent.java.message_handler.agent_failed_attributes.AgentFailedAttributesHandler;
import com.gartenix.agent.java.message_handler.agent_invalid_attributes.AgentInvalidAttributesHandler;
import com.gartenix.agent.java.message_handler.agent_memory_util.AgentMemoryUtilHandler;
import com.gartenix.agent.java.message_handler.agent_stored_buffer.StoreAndForwardCountHandler;
import com.gartenix.agent.java.message_handler.agent_store_and_fwd.StoreAndForwardHandler;
import com.gartenix.agent.java.message_handler.agent_successful_attributes.SuccessfulAttributesHandler;
import com.gartenix.agent.java.message_handler.agent_systemtime.SystemTimeHandler;
import com.gartenix.agent.java.message_handler.agent_tcp_sessions.TcpSessionsHandler;
import com.gartenix.agent.java.message_handler.agent_thread_count.ThreadCountHandler;
import com.gartenix.agent.java.message_handler.agent_uptime.UptimeHandler;
import com.gartenix.agent.java.message_handler.apachestat.ApacheStatHandler;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;
import com.gartenix.agent.java.message_handler.cpu_interrupts.CpuInterruptsHandler;
import com.gartenix.agent.java.message_handler.cpu_switches.CpuSwitchesHandler;
import com.gartenix.agent.java.message_handler.cpu_utilization.CpuUtilizationHandler;
import com.gartenix.agent.java.message_handler.delegate.DelegateMessageHandler;
import com.gartenix.agent.java.message_handler.filesystem_checksum.FileChecksumHandler;
import com.gartenix.agent.java.message_handler.filesystem_device_read.DeviceReadHandler;
import com.gartenix.agent.java.message_handler.filesystem_device_write.DeviceWriteHandler;
import com.gartenix.agent.java.message_handler.filesystem_file_exists.FileExistsHandler;
import com.gartenix.agent.java.message_handler.filesystem_file_md5sum.FileMd5Handler;
import com.gartenix.agent.java.message_handler.filesystem_filesize.FileSizeHandler;
import com.gartenix.agent.java.message_handler.filesystem_filesystems.FileSystemsHandler;
import com.gartenix.agent.java.message_handler.filesystem_inode.InodeHandler;
import com.gartenix.agent.java.message_handler.filesystem_logreader.LogReaderHandler;
import com.gartenix.agent.java.message_handler.filesystem_regexpression.FileRegexSearchHandler;
import com.gartenix.agent.java.message_handler.filesystem_regmatch.FileRegmatchHandler;
import com.gartenix.agent.java.message_handler.filesystem_size.FileSystemSizeHandler;
import com.gartenix.agent.java.message_handler.filesystem_time.FileSystemTimeHandler;
import com.gartenix.agent.java.message_handler.host_boottime.BootTimeHandler;
import com.gartenix.agent.java.message_handler.host_connected_users.ConnectedUsersHandler;
import com.gartenix.agent.java.message_handler.host_information.HostInformationHandler;
import com.gartenix.agent.java.message_handler.host_local_time.LocalTimeHandler;
import com.gartenix.agent.java.message_handler.host_name.HostNameHandler;
import com.gartenix.agent.java.message_handler.host_run.HostRunHandler;
import com.gartenix.agent.java.message_handler.jmx_delegate.JmxDelegateHandler;
import com.gartenix.agent.java.message_handler.memory_size.MemorySizeHandler;
import com.gartenix.agent.java.message_handler.mongostat.MongoStatHandler;
import com.gartenix.agent.java.message_handler.mqseries_queue.MqSeriesQueueHandler;
import com.gartenix.agent.java.message_handler.mqseries_queuemanager.MqSeriesQueueManagerHandler;
import com.gartenix.agent.java.message_handler.network_dns_availability.DnsAvailabilityHandler;
import com.gartenix.agent.java.message_handler.network_interface_collision.TxCollisionsHandler;
import com.gartenix.agent.java.message_handler.network_interface_incoming.RxStatsHandler;
import com.gartenix.agent.java.message_handler.network_interface_outgoing.NetworkInterfaceOutgoingMetrics;
import com.gartenix.agent.java.message_handler.network_interface_total.NetworkInterfaceTotalMetrics;
import com.gartenix.agent.java.message_handler.network_listen.PortListenCheck;
import com.gartenix.agent.java.message_handler.network_performance_tcp_service.TcpServicePerformance;
import com.gartenix.agent.java.message_handler.network_tcp_port_check.TcpPortCheck;
import com.gartenix.agent.java.message_handler.network_tcp_service_check.TcpServiceCheck;
import com.gartenix.agent.java.message_handler.number_processes.ProcessCountHandler;
import com.gartenix.agent.java.message_handler.process_memory.ProcessMemoryHandler;
import com.gartenix.agent.java.message_handler.swap_in.SwapInMessageHandler;
import com.gartenix.agent.java.message_handler.swap_out.SwapOutMessageHandler;
import com.gartenix.agent.java.message_handler.swap_size.SwapSizeMessageHandler;
import com.gartenix.agent.java.message_handler.system_load.SystemLoadMessageHandler;
import com.gartenix.agent.java.message_handler.webpage_get.WebpageGetMessageHandler;
import com.gartenix.agent.java.message_handler.webpage_performance.WebpagePerformanceCheck;
import com.gartenix.agent.java.message_handler.webpage_regexpression.RegexExtractCheck;
import com.gartenix.agent.java.message_handler.windows_eventvwr.EventViewerCheck;
import com.gartenix.agent.java.message_handler.windows_perfmon.PerfmonMessageHandler;
import com.gartenix.agent.java.message_handler.windows_process.ProcessMessageHandler;
import com.gartenix.agent.java.message_handler.windows_service_status.WindowsServiceStatusHandler;
import java.util.Map;
import java.util.TreeMap;

/**
 * A simple factory which returns a {@link MessageProcessor} instance of the particular
 * kind requested by the caller.
 * 
 */
public final class ClassMapMessageHandlerFactory implements MessageHandlerFactory {

   /**
    * The keys are the handler types this factory can serve, and a type missing from this map can
    * never be created. The values are classes rather than instances, so callers never share a
    * handler through this map.
    */
   private final Map<MessageHandlerType, Class<? extends BaseMessageHandler>> enumClassMap;

   /**
    * These are the pieces of the failure message: index 0 comes before the type, and index 1
    * separates the type from the message of the cause.
    */
   private static final String[] stringTable = new String[] { "Could not create the handler for ",
         ": " };

   /**
    * Looks up the class for the key and builds a new instance on every call. Nothing is cached at
    * this level.
    */
   @Override
   public MessageProcessor getMessageHandler(MessageHandlerType key) throws AgentTaskException {

      MessageProcessor instance = null;
      // For an unregistered type this returns null. The newInstance call below then throws
      // NullPointerException, which the catch turns into an AgentTaskException.
      Class<? extends BaseMessageHandler> clazz = enumClassMap.get(key);

      try {
         // Class.newInstance calls the accessible no-argument constructor, so every registered
         // class needs one. An abstract class, a missing or inaccessible constructor, or an
         // exception thrown by the constructor all end up in the catch. Errors such as
         // ExceptionInInitializerError are not Exceptions, so they pass through uncaught.
         instance = clazz.newInstance();
      } catch (Exception e) {
         // For example, a constructor failing with the message "boom" for type DELEGATE gives
         // "Could not create the handler for DELEGATE: boom", if DELEGATE prints as its name. A
         // cause with no message adds the text "null".
         throw new AgentTaskException(stringTable[0] + key + stringTable[1] + e.getMessage());
      }

      // This is never null here, because either a new instance was created or an exception was
      // thrown.
      return instance;
   }

   /** {@inheritDoc} */
   @Override
   public void returnMessageHandler(MessageHandlerType type, MessageProcessor processor) {
      // theoretically, nothing to do here
   }

   protected ClassMapMessageHandlerFactory() {
      // The map is built eagerly, so every later lookup reads a complete table. Each factory
      // object holds its own map.
      this.enumClassMap = buildClassMap();
   }

   /**
    * Called only from the constructor.
    */
   private Map<MessageHandlerType, Class<? extends BaseMessageHandler>> buildClassMap() {

      // TreeMap sorts the keys by the enum's natural order, which is its declaration order. The
      // order has no effect on lookups. A second put for the same type would quietly replace the
      // class registered earlier.
      Map<MessageHandlerType, Class<? extends BaseMessageHandler>> map = new TreeMap<MessageHandlerType, Class<? extends BaseMessageHandler>>();

      // Each put registers exactly one handler class for one type. Adding a type means adding a
      // line here, because any type left out fails when a handler is requested.
      map.put(MessageHandlerType.AGENT_ATTRIBUTE_TIMEOUTS, AgentAttributeTimeoutsHandler.class);
      map.put(MessageHandlerType.AGENT_AVG_PROCESSING_TIME, AgentAvgProcessingTimeHandler.class);
      map.put(MessageHandlerType.AGENT_BUILDTAG, AgentBuildtagHandler.class);
      map.put(MessageHandlerType.AGENT_CAPABILITIES, AgentCapabilitiesHandler.class);
      map.put(MessageHandlerType.AGENT_CHECK, AgentCheckHandler.class);
      map.put(MessageHandlerType.AGENT_CPU_UTIL, AgentCpuUtilHandler.class);
      map.put(MessageHandlerType.AGENT_CURRENT_VERSION, AgentCurrentVersionHandler.class);
      map.put(MessageHandlerType.AGENT_FAILED_ATTRIBUTES, AgentFailedAttributesHandler.class);
      map.put(MessageHandlerType.AGENT_INVALID_ATTRIBUTES, AgentInvalidAttributesHandler.class);
      map.put(MessageHandlerType.AGENT_MEMORY_UTIL, AgentMemoryUtilHandler.class);
      // The stored-buffer type maps to StoreAndForwardCountHandler and the store-and-forward type
      // maps to StoreAndForwardHandler. The two names are close, so check this pairing when
      // editing either line.
      map.put(MessageHandlerType.AGENT_STORED_BUFFER, StoreAndForwardCountHandler.class);
      map.put(MessageHandlerType.AGENT_STORE_AND_FWD, StoreAndForwardHandler.class);
      map.put(MessageHandlerType.AGENT_SYSTEMTIME, SystemTimeHandler.class);
      // This UptimeHandler is the class imported from the agent_uptime package. The HOST_UPTIME
      // entry further down uses a different class with the same simple name.
      map.put(MessageHandlerType.AGENT_UPTIME, UptimeHandler.class);
      map.put(MessageHandlerType.AGENT_SUCCESSFUL_ATTRIBUTES, SuccessfulAttributesHandler.class);
      map.put(MessageHandlerType.AGENT_TCP_SESSIONS, TcpSessionsHandler.class);
      map.put(MessageHandlerType.AGENT_THREAD_COUNT, ThreadCountHandler.class);
      map.put(MessageHandlerType.APACHESTAT, ApacheStatHandler.class);
      map.put(MessageHandlerType.CPU_INTERRUPTS, CpuInterruptsHandler.class);
      map.put(MessageHandlerType.CPU_SWITCHES, CpuSwitchesHandler.class);
      map.put(MessageHandlerType.CPU_UTILIZATION, CpuUtilizationHandler.class);
      // DelegateMessageHandler extends JmxDelegateHandler. It adds the check that parameter ZERO
      // is "jmx" and makes parameter ONE the payload before the inherited processing runs.
      // JMX_DELEGATE below maps to the parent class itself.
      map.put(MessageHandlerType.DELEGATE, DelegateMessageHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_CHECKSUM, FileChecksumHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_DEVICE_READ, DeviceReadHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_DEVICE_WRITE, DeviceWriteHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_FILE_EXISTS, FileExistsHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_FILE_MD5SUM, FileMd5Handler.class);
      map.put(MessageHandlerType.FILESYSTEM_FILESIZE, FileSizeHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_FILESYSTEMS, FileSystemsHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_INODE, InodeHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_LOGREADER, LogReaderHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_REGEXPRESSION, FileRegexSearchHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_REGMATCH, FileRegmatchHandler.class);
      map.put(MessageHandlerType.FILESYSTEM_TIME, FileSystemTimeHandler.class);
      // FILESYSTEM_TIME is put before FILESYSTEM_SIZE. The order of insertion does not matter,
      // because the TreeMap sorts by enum order.
      map.put(MessageHandlerType.FILESYSTEM_SIZE, FileSystemSizeHandler.class);
      map.put(MessageHandlerType.HOST_BOOTTIME, BootTimeHandler.class);
      map.put(MessageHandlerType.HOST_CONNECTED_USERS, ConnectedUsersHandler.class);
      map.put(MessageHandlerType.HOST_INFORMATION, HostInformationHandler.class);
      map.put(MessageHandlerType.HOST_LOCAL_TIME, LocalTimeHandler.class);
      map.put(MessageHandlerType.HOST_NAME, HostNameHandler.class);
      map.put(MessageHandlerType.HOST_RUN, HostRunHandler.class);
      // This name is fully qualified because UptimeHandler is already imported from the
      // agent_uptime package for AGENT_UPTIME, and importing both would clash.
      map.put(MessageHandlerType.HOST_UPTIME, com.gartenix.agent.java.message_handler.host_uptime.UptimeHandler.class);
      map.put(MessageHandlerType.JMX_DELEGATE, JmxDelegateHandler.class);
      map.put(MessageHandlerType.MEMORY_SIZE, MemorySizeHandler.class);
      map.put(MessageHandlerType.MONGOSTAT, MongoStatHandler.class);
      map.put(MessageHandlerType.MQSERIES_QUEUE, MqSeriesQueueHandler.class);
      map.put(MessageHandlerType.MQSERIES_QUEUEMANAGER, MqSeriesQueueManagerHandler.class);
      map.put(MessageHandlerType.NETWORK_DNS_AVAILABILITY, DnsAvailabilityHandler.class);
      // The collision, incoming, outgoing and total interface types each map to their own class.
      // The map's value type means that only subclasses of BaseMessageHandler compile here.
      map.put(MessageHandlerType.NETWORK_INTERFACE_COLLISION, TxCollisionsHandler.class);
      map.put(MessageHandlerType.NETWORK_INTERFACE_INCOMING, RxStatsHandler.class);
      map.put(MessageHandlerType.NETWORK_INTERFACE_OUTGOING, NetworkInterfaceOutgoingMetrics.class);
      map.put(MessageHandlerType.NETWORK_INTERFACE_TOTAL, NetworkInterfaceTotalMetrics.class);
      map.put(MessageHandlerType.NETWORK_LISTEN, PortListenCheck.class);
      map.put(MessageHandlerType.NETWORK_PERFORMANCE_TCP_SERVICE, TcpServicePerformance.class);
      map.put(MessageHandlerType.NETWORK_TCP_PORT_CHECK, TcpPortCheck.class);
      map.put(MessageHandlerType.NETWORK_TCP_SERVICE_CHECK, TcpServiceCheck.class);
      map.put(MessageHandlerType.NUMBER_PROCESSES, ProcessCountHandler.class);
      map.put(MessageHandlerType.PROCESS_MEMORY, ProcessMemoryHandler.class);
      map.put(MessageHandlerType.SWAP_IN, SwapInMessageHandler.class);
      map.put(MessageHandlerType.SWAP_OUT, SwapOutMessageHandler.class);
      map.put(MessageHandlerType.SWAP_SIZE, SwapSizeMessageHandler.class);
      map.put(MessageHandlerType.SYSTEM_LOAD, SystemLoadMessageHandler.class);
      map.put(MessageHandlerType.WEBPAGE_GET, WebpageGetMessageHandler.class);
      map.put(MessageHandlerType.WEBPAGE_PERFORMANCE, WebpagePerformanceCheck.class);
      map.put(MessageHandlerType.WEBPAGE_REGEXPRESSION, RegexExtractCheck.class);
      // The Windows types are registered with no platform check. This factory never checks whether
      // a handler suits the host.
      map.put(MessageHandlerType.WINDOWS_EVENTVWR, EventViewerCheck.class);
      map.put(MessageHandlerType.WINDOWS_PERFMON, PerfmonMessageHandler.class);
      map.put(MessageHandlerType.WINDOWS_PROCESS, ProcessMessageHandler.class);
      map.put(MessageHandlerType.WINDOWS_SERVICE_STATUS, WindowsServiceStatusHandler.class);

      // The map is stored only in the final field and is never exposed outside this class.
      return map;
   }

   private static char[] xorToChars(final String input) {
      char[] chars = input.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char) (chars[0] ^ 74);
      }
      return chars;
   }

   private static String xorDecode(final char[] input) {
      for (int i = 0, n = input.length; i < n; i++) {

         int key = 74;

         switch (i % 5) {
         case 0:
            key = 121;
            break;
         case 1:
            key = 11;
            break;
         case 2:
            key = 55;
            break;
         case 3:
            key = 7;
            break;
         }

         input[i] = (char) (input[i] ^ key);
      }
      return new String(input).intern();
   }

}
