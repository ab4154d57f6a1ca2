/*
 * Serializable holder for shared content: an activity name, abstract, cover and URL, read through
 * getters only, with no setter or constructor here assigning them.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 分享内容信息类
 */
public class ShareResp implements Serializable{
	private String activity_name;
	private String activity_abstract;
	private String activity_cover;
	private String activity_url;

	public String getActivity_name() {
		return activity_name;
	}

	public String getActivity_abstract() {
		return activity_abstract;
	}

	public String getActivity_cover() {
		return activity_cover;
	}

	public String getActivity_url() {
		return activity_url;
	}

	@Override
	public String toString() {
		// Prints all four fields inside quotes, so an unset one shows as 'null'.
		return "ShareResp{" +
				"activity_name='" + activity_name + '\'' +
				", activity_abstract='" + activity_abstract + '\'' +
				", activity_cover='" + activity_cover + '\'' +
				", activity_url='" + activity_url + '\'' +
				'}';
	}
}
