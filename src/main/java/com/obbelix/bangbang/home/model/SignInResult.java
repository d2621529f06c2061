/*
 * Result of a sign-in request, held as public fields: URLs, page title, score, status, keep count
 * and sharing content.
 */
package com.obbelix.bangbang.home.model;

import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.share.model.ShareModel;

/**
 * 签到结果
 */
public class SignInResult extends BBObject {

	public String url;
	public String h5Url;
	public int score;
	public int status;
	public int keepCount;
	public String h5Title;
	//签到分享内容
	public ShareModel shareInfo;
}
