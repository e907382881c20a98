/*
 * Wraps a String-keyed map so it can go into an Intent or message as one Serializable value; every
 * stored value must be serializable too.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.Map;

/**
 * 在消息、Intent中传递的Map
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
