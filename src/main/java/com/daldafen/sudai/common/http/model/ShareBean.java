/*
 * Serializable holder for the identifiers and keys each share platform needs: a WeChat id and key,
 * a QQ id and key, and a Weibo key, URL and id. Only getters exist; no constructor or setter here
 * assigns the fields.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 各个平台分享必须参数类
 */
public class ShareBean implements Serializable {
	private String wechat_id;
	private String wechat_key;
	private String qq_id;
	private String qq_key;
	private String weibo_key;
	private String weibo_url;
	private String weibo_id;

	public String getWechat_id() {
		return wechat_id;
	}

	public String getWechat_key() {
		return wechat_key;
	}

	public String getQq_id() {
		return qq_id;
	}

	public String getQq_key() {
		return qq_key;
	}

	public String getWeibo_key() {
		return weibo_key;
	}

	public String getWeibo_url() {
		return weibo_url;
	}

	public String getWeibo_id() {
		return weibo_id;
	}
}
