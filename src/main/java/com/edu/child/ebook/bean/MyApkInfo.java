/*
 * Plain bean for the newest package the server reports: the version code and name, the update text
 * and a download address. fastjson fills it through the setters, so each setter name must keep
 * matching the JSON key it is read from, spelling included.
 */
package com.edu.child.ebook.bean;

/**
 * 服务端返回的最新安装包信息（fastjson 解析 apkInfo_listInfo.ws 的回复）
 */
public class MyApkInfo {
	private int versionCode;
	private String versionName;
	private String updteContent;
	private String cdnaddress;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdteContent() {
		return updteContent;
	}

	public void setUpdteContent(String updteContent) {
		this.updteContent = updteContent;
	}

	public String getCdnaddress() {
		return cdnaddress;
	}

	public void setCdnaddress(String cdnaddress) {
		this.cdnaddress = cdnaddress;
	}
}
