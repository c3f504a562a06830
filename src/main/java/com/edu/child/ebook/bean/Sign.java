/*
 * Pairs one story-city category's server fields with the Button and ImageView that show it on the
 * main screen, so a category and its controls move around as one object. parent, status and
 * creationtime have setters only, so parsing can fill them but nothing here reads them back.
 */
package com.edu.child.ebook.bean;

import android.widget.Button;
import android.widget.ImageView;

/**
 * 故事城的一个分类：服务端的分类信息和它在首页上的按钮、图片
 */
public class Sign {
	private String id;
	private String keyid;
	private String name;
	private String parent;
	private String status;
	private String creationtime;
	/**
	 * Holding views ties this object to the Activity that created them.
	 */
	private Button button;
	private ImageView imageview;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public Button getButton() {
		return button;
	}

	public void setButton(Button button) {
		this.button = button;
	}

	public ImageView getImageview() {
		return imageview;
	}

	public void setImageview(ImageView imageview) {
		this.imageview = imageview;
	}
}
