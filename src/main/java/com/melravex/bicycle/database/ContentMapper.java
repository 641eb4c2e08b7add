/*
 * Copies an object's declared fields into ContentValues and back out of a Cursor row by
 * reflection, using each field name as the column key. Both methods skip the same fields and
 * recognise the same types (String, int, double, long, float, primitive or boxed), so a row
 * written by one reads back through the other; fields of any other type are silently left out.
 */
package com.melravex.bicycle.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public class ContentMapper {
	
	@SuppressWarnings("unchecked")
	public static <T> ContentValues toContentValues(T obj) throws Exception {
		ContentValues cv = new ContentValues();
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getDeclaredFields();
		String type;
		for(Field f : fields) {
			f.setAccessible(true);
			// Matched by suffix: a String field gives "class java.lang.String" and a primitive int
			// gives just "int".
			type = f.getType().toString();
			if ("serialVersionUID".equals(f.getName()) || f.getName().contains("$"))
				continue;
			if (type.endsWith("String"))
				cv.put(f.getName(), (String) f.get(obj));
			else if (type.endsWith("int") || type.endsWith("Integer"))
				cv.put(f.getName(), ((Integer) f.get(obj)).intValue());
			else if (type.endsWith("double") || type.endsWith("Double"))
				cv.put(f.getName(), ((Double) f.get(obj)).doubleValue());
			else if (type.endsWith("long") || type.endsWith("Long"))
				cv.put(f.getName(), ((Long) f.get(obj)).longValue());
			else if (type.endsWith("float") || type.endsWith("Float"))
				cv.put(f.getName(), ((Float) f.get(obj)).floatValue());
		}
		return cv;
	}

	public static <T> T fromCursor(Class<T> cls, Cursor c) throws Exception {
		// Needs an accessible no-argument constructor, and the cursor must already be positioned
		// on a row.
		T obj = cls.newInstance();
		Field[] fields = cls.getDeclaredFields();
		String type;
		for(Field f : fields) {
			f.setAccessible(true);
			type = f.getType().toString();
			if ("serialVersionUID".equals(f.getName()) || f.getName().contains("$"))
				continue;
			if (type.endsWith("String"))
				f.set(obj, c.getString(c.getColumnIndex(f.getName())));
			else if (type.endsWith("int") || type.endsWith("Integer"))
				f.set(obj, c.getInt(c.getColumnIndex(f.getName())));
			else if (type.endsWith("double") || type.endsWith("Double"))
				f.set(obj, c.getDouble(c.getColumnIndex(f.getName())));
			else if (type.endsWith("long") || type.endsWith("Long"))
				f.set(obj, c.getLong(c.getColumnIndex(f.getName())));
			else if (type.endsWith("float") || type.endsWith("Float"))
				f.set(obj, c.getFloat(c.getColumnIndex(f.getName())));
		}
		return obj;
	}
}
