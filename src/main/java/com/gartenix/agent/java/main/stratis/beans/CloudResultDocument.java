/*
 * Builds a MongoDB document for a batch of cloud results. The scalar setters put strings under
 * BeanField keys, while attribute results collect in one list under the CLOUD_ATTRIBUTE_RESULT
 * key. The list methods all go through getOrCreateList, which reuses the list already stored in
 * the document or puts a new one there. Later additions therefore extend that same stored list
 * object.
 */
package com.gartenix.agent.java.main.stratis.beans;

import com.gartenix.agent.java.enums.BeanField;
import com.gartenix.agent.java.enums.Named;
import com.mongodb.BasicDBObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CloudResultDocument extends BasicDBObject {

	private static final long serialVersionUID = -7764115784564693043L;

	public void setIp(String ip) {
		put(BeanField.IP.getName(), ip);
	}

	public void setCollection(String collection) {
		put(BeanField.COLLECTION.getName(), collection);
	}

	public void setFsEdition(String fsEdition) {
		put(BeanField.FSEDITION.getName(), fsEdition);
	}

	public void setAttributeResults(List<AttributeResult> attributeResults) {
		addAllToField(BeanField.CLOUD_ATTRIBUTE_RESULT, attributeResults);
	}

	public void addAttributeResult(AttributeResult attributeResult) {
		addToField(BeanField.CLOUD_ATTRIBUTE_RESULT, attributeResult);
	}

	/**
	 * Uses reflection to read only the fields declared on the runtime class, not inherited ones or
	 * map entries, and collects the names of those holding a non-empty List. Each name is followed
	 * by a comma, so two such fields give "a,b,". A field that cannot be read is skipped.
	 */
	public String getLoadedPayloadNames() {
		final StringBuffer sb = new StringBuffer();
		Field[] declaredFields = getClass().getDeclaredFields();
		for (Field field : declaredFields) {
			field.setAccessible(true);
			try {
				Object result = field.get(this);
				if (result instanceof List<?>) {
					List<?> list = (List<?>) result;
					if (null != list && !list.isEmpty()) {
						sb.append(field.getName());
						sb.append(",");
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
		}
		return sb.toString();
	}

	protected <T> void addAllToField(BeanField beanField, List<T> values) {
		List<T> list = getListField(beanField);
		// The key is already created with an empty list by this point, even when values is null or
		// empty, so the document always gets the field.
		if (null != values && values.size() > 0) {
			list.addAll(values);
		}
	}

	protected <T> void addToField(BeanField beanField, T value) {
		List<T> list = getListField(beanField);
		// A null value is dropped, but the empty list has still been stored under the key.
		if (null != value) {
			list.add(value);
		}
	}

	protected <T> List<T> getListField(final BeanField beanField) {
		return getListNamed(beanField);
	}

	private <T> List<T> getListNamed(final Named named) {
		return getOrCreateList(named.getName());
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> getOrCreateList(final String name) {
		List<T> list = null;
		Object field = get(name);
		// A non-List value found under name is replaced: the new empty list is put over it.
		if (null != field && field instanceof List) {
			list = (List<T>) field;
		}
		if (null == list) {
			list = new ArrayList<T>();
			put(name, list);
		}
		return list;
	}
}
