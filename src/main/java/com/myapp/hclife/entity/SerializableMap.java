/*
 * Wraps a Map so it travels as one Serializable object. Serialization succeeds only if the map and
 * every value in it can themselves be serialized.
 */
package com.myapp.hclife.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 用 Bundle 传 Map
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
