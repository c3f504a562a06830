/*
 * A product with the product type it was collected under attached; the type starts as
 * ProductType.EMPTY rather than null.
 */
package com.edu.child.ebook.bean;

/**
 * 我的收藏里的一项：一个产品包和它所属的产品类型，保存在 LIKE 表里
 */
public class CollectItem extends Productitem {
	private ProductType type = ProductType.EMPTY;

	public ProductType getType() {
		return type;
	}

	public void setType(ProductType type) {
		this.type = type;
	}
}
