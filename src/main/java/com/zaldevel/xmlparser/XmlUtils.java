/*
 * Fills objects from XML with a pull parser by matching element names to public String field
 * names. getNodes decides which names count: BaseEntity.getNodes if the object is a BaseEntity,
 * otherwise every public non-static String field. setValue writes each value by reflection.
 * streamText2Model fills one object from anywhere in the document, while streamText2ModelList
 * creates a fresh instance for each depth-2 element through the template class's public
 * no-argument constructor.
 */
package com.zaldevel.xmlparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XML解析工具：元素名与实体的public String字段同名，元素文本即字段值（空元素为""）
 * 单个实体：<root><SysID>12</SysID>...</root>
 * 列表：<root><item>...</item><item>...</item></root>
 */
public class XmlUtils {

	/**
	 * 解析单个实体：每个元素名取文档中第一次出现的值
	 */
	public static void streamText2Model(InputStream in, Object model) throws Exception {
		List<String> nodes = getNodes(model);
		List<String> setNodes = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// setNodes keeps the first occurrence: in <root><A>1</A><x><A>2</A></x></root>, A
				// ends up "1". nextText moves the parser to the END_TAG, so the next call
				// continues after the element.
				if (nodes.contains(name) && !setNodes.contains(name)) {
					setValue(model, name, parser.nextText());
					setNodes.add(name);
				}
			}
			eventType = parser.next();
		}
	}

	/**
	 * 解析列表：根元素下的每个子元素生成一个新实体
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> streamText2ModelList(InputStream in, T template) throws Exception {
		List<T> list = new ArrayList<T>();
		List<String> nodes = getNodes(template);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		T item = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				// Depth 1 is the root; each depth-2 start tag begins a new item, and a known name
				// at any deeper level sets a field, with later occurrences overwriting earlier
				// ones.
				if (parser.getDepth() == 2) {
					item = (T) template.getClass().newInstance();
				} else if (parser.getDepth() > 2 && item != null && nodes.contains(parser.getName())) {
					setValue(item, parser.getName(), parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == 2 && item != null) {
				list.add(item);
				item = null;
			}
			eventType = parser.next();
		}
		return list;
	}

	private static List<String> getNodes(Object model) {
		List<String> nodes = new ArrayList<String>();
		if (model instanceof BaseEntity) {
			nodes.addAll(Arrays.asList(((BaseEntity) model).getNodes()));
		} else {
			for (Field f : model.getClass().getFields()) {
				// Only public, non-static fields of type String are mapped; other field types are
				// never touched.
				if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
					nodes.add(f.getName());
				}
			}
		}
		return nodes;
	}

	private static void setValue(Object model, String name, String value) throws Exception {
		try {
			// A null from nextText is stored as ""; names with no public field are skipped, such
			// as a BaseEntity node name that has no matching field.
			model.getClass().getField(name).set(model, value == null ? "" : value);
		} catch (NoSuchFieldException e) {
		}
	}
}
