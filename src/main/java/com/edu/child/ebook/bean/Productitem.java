/*
 * Plain bean for one product package parsed from server JSON; fastjson-style parsing fills it
 * through the setters. Every field is a String, price and level included, so any caller that needs
 * a number parses it itself. CollectItem extends it, and the tests cast grid adapter items to it
 * and read getName.
 */
package com.edu.child.ebook.bean;

/**
 * 产品包（故事）信息，由服务端 JSON 解析得到
 */
public class Productitem {
	/**
	 * Product id; in the tests the player intent carries it as the "pid" extra, for example "102".
	 */
	private String pid;
	private String name;
	/**
	 * Poster image address as sent by the server; this class does not load it.
	 */
	private String poster;
	private String price;
	private String summary;
	private String contentProvider;
	private String ageRange;
	private String contentClassification;
	private String level;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContentProvider() {
		return contentProvider;
	}

	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}

	public String getAgeRange() {
		return ageRange;
	}

	public void setAgeRange(String ageRange) {
		this.ageRange = ageRange;
	}

	public String getContentClassification() {
		return contentClassification;
	}

	public void setContentClassification(String contentClassification) {
		this.contentClassification = contentClassification;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
