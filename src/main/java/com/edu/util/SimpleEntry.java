/*
 * A public key-value pair with a settable value, reusing AbstractMap.SimpleEntry's equals,
 * hashCode and toString.
 */
package com.edu.util;

import java.util.AbstractMap;

/**
 * 键值对，用于在消息里同时传递两个对象（如 url 与 bitmap）
 */
public class SimpleEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {
	private static final long serialVersionUID = 1L;

	public SimpleEntry(K key, V value) {
		super(key, value);
	}
}
