/*
 * Builds a BSON document that describes one attribute measurement. Each setter stores its argument
 * under the key named by a BeanField constant, and int arguments are boxed to Integer first;
 * calling a setter again replaces that key's earlier value.
 */
package com.gartenix.agent.java.main.stratis.beans;

import com.gartenix.agent.java.enums.BeanField;

import org.bson.BasicBSONObject;

public class AttributeResult extends BasicBSONObject {

	private static final long serialVersionUID = 8888516354978386309L;

	public void setDelay(int delay) {
		put(BeanField.DELAY.getName(), Integer.valueOf(delay));
	}

	public void setErrorMessage(String errorMessage) {
		put(BeanField.ERROR_MESSAGE.getName(), errorMessage);
	}

	public void setIsError(int isError) {
		put(BeanField.IS_ERROR.getName(), Integer.valueOf(isError));
	}

	/**
	 * The value goes under the TIMESTAMP key, not under a key named after the method, and the int
	 * is stored exactly as given.
	 */
	public void setTime(int time) {
		put(BeanField.TIMESTAMP.getName(), Integer.valueOf(time));
	}

	public void setValue(String value) {
		put(BeanField.VALUE.getName(), value);
	}

	public void setPerformance(int performance) {
		put(BeanField.PERFORMANCE_MSEC.getName(), Integer.valueOf(performance));
	}

	public void setOperation(String operation) {
		put(BeanField.OPERATION.getName(), operation);
	}

	public void setDescription(String description) {
		put(BeanField.DESCRIPTION.getName(), description);
	}

	public void setAttributeType(int attributeType) {
		put(BeanField.ATTRIBUTE_TYPE.getName(), Integer.valueOf(attributeType));
	}

	public void setValueType(int valueType) {
		put(BeanField.VALUE_TYPE.getName(), Integer.valueOf(valueType));
	}
}
