package com.gartenix.agent.java.message_handler.jmx_delegate;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Operation executor extension to perform jmx operation. Reads value attributes
 * from given mbean object.
 * 
 */
public class MBeanAttributeExecutor extends MBeanExecutor {

    /**
     * Public constructor based on base class constructor.
     * 
     * @param parameters System parameters.
     * @param connection Server connection.
     */
    public MBeanAttributeExecutor(JmxParameters parameters,
        MBeanServerConnection connection) {
        super(parameters, connection);
    }

    /**
     * If an attribute is specified for the request, then reads its value.
     * 
     * @param beanName MBean object name.
     * @throws Exception if error occurs.
     */
    @Override
    protected void processMBean(ObjectName beanName) throws Exception {
        if (systemParameters.parameterExists(systemParameters.getAttribute())) {
            readAttribute(beanName);
        }
    }
}
