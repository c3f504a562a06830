/*
 * Enumerates seven product kinds: empty, new, free and four numbered types.
 */
package com.edu.child.ebook.bean;

public enum ProductType {
	EMPTY,NEW,FREE,TYPE_1,TYPE_2,TYPE_3,TYPE_4,
}
