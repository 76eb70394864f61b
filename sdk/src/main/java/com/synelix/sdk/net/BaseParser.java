package com.synelix.sdk.net;

import android.util.Xml;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.exception.CCPXmlParserException;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the SDK's XML parsers (README, "The wire format"). The object to fill is the one passed
 * in, else {@link #getResponseByKey}, else, when the root element has a {@code var} attribute (a
 * push), {@link #getResponseByVar}, else a plain Response. Each element under the root is first
 * offered to {@link #handleParseReceiveMsg} (pushes) or {@link #handleParseResponseMsg} (replies);
 * when the hook returns false it is matched by name against the fields, of any visibility, of the
 * object's class and its superclasses:
 * <ul>
 * <li>String, int, long, boolean ("true" or "1") or enum (constant name): set from the text; an
 * empty text leaves a non-String field as it is;</li>
 * <li>String[]: each element of that name appends its text;</li>
 * <li>List&lt;T&gt;: each element adds one new T, filled from the element's children by these
 * rules;</li>
 * <li>another class: a new instance, filled from the element's children;</li>
 * <li>no such field: the element is transparent, its children are matched against the same
 * object.</li>
 * </ul>
 * Any failure, a broken body included, is thrown as a CCPXmlParserException.
 */
public abstract class BaseParser {

	/** Parses the reply or push into a new Response chosen by key or var. */
	public Response doParser(int key, InputStream in) throws CCPXmlParserException {
		return doParser(key, in, null);
	}

	/** Parses into target (status fields included) or, when it is null, into a new Response. */
	public Response doParser(int key, InputStream in, Response target) throws CCPXmlParserException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the XML declaration or the stream.
			parser.setInput(in, null);
			// Moves to the root element; a body without one fails here and is wrapped.
			parser.nextTag();
			String var = parser.getAttributeValue(null, "var");
			// When present, var replaces key as the id passed to the hooks. A non-numeric var
			// fails the parse.
			int id = var == null ? key : Integer.parseInt(var.trim());
			// A given target is filled even for a push. getResponseByVar is asked only when there
			// is no target and the key yields none.
			Response res = target != null ? target : getResponseByKey(key);
			if (res == null && var != null) {
				res = getResponseByVar(id);
			}
			if (res == null) {
				res = new Response();
			}
			// The root itself is never matched to a field; only its children are.
			fill(parser, res, res, id, var != null);
			return res;
		} catch (CCPXmlParserException e) {
			throw e;
		} catch (Exception e) {
			throw new CCPXmlParserException("xml parse failed: " + e, e);
		}
	}

	/**
	 * Hook for an element of a push, parser on its START_TAG; id is the push's var. Returns true
	 * after reading the element through its END_TAG, or false, without moving, to fill it by name.
	 */
	protected boolean handleParseReceiveMsg(XmlPullParser xmlPullParser, Response obj, int id) throws Exception {
		return false;
	}

	/** As {@link #handleParseReceiveMsg}, for an element of a reply; requestId is the key. */
	protected boolean handleParseResponseMsg(XmlPullParser xmlPullParser, Response res, int requestId) throws Exception {
		return false;
	}

	/** The object to fill for a reply key, or null. */
	protected Response getResponseByKey(int requestId) {
		return null;
	}

	/** The object to fill for a push var, or null. */
	protected Response getResponseByVar(int var) {
		return null;
	}

	/** Reads the children of the current element into obj; hooks are offered those of res only. */
	private void fill(XmlPullParser p, Object obj, Response res, int id, boolean push) throws Exception {
		int event;
		// Ends at the END_TAG of the element the parser started on. Nested elements are consumed
		// by the recursion or by nextText.
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			// Stops a truncated body instead of reading on past its end.
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new CCPXmlParserException("unexpected end of document");
			}
			// Non-element events are skipped. The hooks see only elements that belong directly to
			// res, including those inside transparent elements, never those of nested objects.
			if (event != XmlPullParser.START_TAG || obj == res
					&& (push ? handleParseReceiveMsg(p, res, id) : handleParseResponseMsg(p, res, id))) {
				continue;
			}
			Field f = findField(obj.getClass(), p.getName());
			if (f == null) {
				// With no field to match, the element is descended into with the same object. For
				// example, wrapper/msgId still reaches msgId.
				fill(p, obj, res, id, push);
			} else {
				fillField(p, obj, f);
			}
		}
	}

	/** Sets the field f of obj from the current element, by the rules above. */
	@SuppressWarnings("unchecked")
	protected void fillField(XmlPullParser p, Object obj, Field f) throws Exception {
		Class<?> type = f.getType();
		if (type == String[].class) {
			String[] old = (String[]) f.get(obj);
			// The array grows by one per element; three whos elements give a 3-entry array.
			String[] now = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
			now[now.length - 1] = p.nextText();
			f.set(obj, now);
		} else if (List.class.isAssignableFrom(type)) {
			Type t = f.getGenericType();
			t = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : null;
			// For a raw or wildcard List, the element's children are read into obj itself, with no
			// hooks, and no item is added.
			if (!(t instanceof Class)) {
				fill(p, obj, null, 0, false);
				return;
			}
			List<Object> list = (List<Object>) f.get(obj);
			if (list == null) {
				list = new ArrayList<Object>();
				f.set(obj, list);
			}
			// Each element adds one item; a boxed item with empty text is null and is skipped.
			Object item = read(p, (Class<?>) t);
			if (item != null) {
				list.add(item);
			}
		} else {
			Object value = read(p, type);
			// A null value (empty numeric, enum or boolean text) leaves the field's current value.
			if (value != null) {
				f.set(obj, value);
			}
		}
	}

	/** A value of type read from the current element: from its text, or a new filled instance. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object read(XmlPullParser p, Class<?> type) throws Exception {
		if (type == String.class) {
			return p.nextText();
		}
		// Other classes are built with their no-arg constructor, private ones too. A class without
		// one fails the parse.
		if (!type.isPrimitive() && !type.isEnum() && type != Integer.class && type != Long.class && type != Boolean.class) {
			Constructor<?> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			Object item = c.newInstance();
			fill(p, item, null, 0, false);
			return item;
		}
		// The text is trimmed, so " 12 " reads as 12; String values above keep their whitespace.
		String text = p.nextText().trim();
		if (text.isEmpty()) {
			return null;
		} else if (type.isEnum()) {
			// The text must match a constant name exactly, case included. Otherwise the whole
			// parse fails.
			return Enum.valueOf((Class) type, text);
		} else if (type == int.class || type == Integer.class) {
			// Non-digits or overflow, e.g. 2147483648 for an int, throw and fail the whole parse.
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		// Only "true" in any case, or "1", gives true; "yes" or "0" give false.
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	/** The non-static field called name in type or a superclass, made accessible, or null. */
	protected static Field findField(Class<?> type, String name) {
		// Subclass fields are searched first, so a field hiding a same-named superclass field
		// wins.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Static fields, such as serialVersionUID, are never filled.
				if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		return null;
	}
}
