/*
 * Wraps a raw List so it can travel as one Serializable Intent extra; the list is stored by
 * reference, and its elements must also be serializable.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.List;

/**
 * 在Intent中传递的列表
 */
@SuppressWarnings("rawtypes")
public class SerializableList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List list;

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
}
