/*
 * Carries a single URL string on a BBObject subclass, exposed through a getter and a setter.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class CreditMallUrl extends BBObject
{

	private String url;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

}
