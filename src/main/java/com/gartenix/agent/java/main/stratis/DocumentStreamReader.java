/*
 * Contract for decoding one DBObject from an input stream against a collection set beforehand.
 */
package com.gartenix.agent.java.main.stratis;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.io.InputStream;

public interface DocumentStreamReader {
	DBObject getDBObjectFromStream(InputStream inputStream);
	void setCollection(DBCollection collection);
}
