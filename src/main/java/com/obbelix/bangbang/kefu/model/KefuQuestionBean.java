/*
 * Holds a customer-service question payload: chat login user and password, a phone, a time, and a
 * list of categories that are each a user and name pair. Every member is a plain getter or setter.
 * CategoryBean implements Serializable itself, apart from the BBObject base of the outer class.
 */
package com.obbelix.bangbang.kefu.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

public class KefuQuestionBean extends BBObject {

	private String emchatUser;
	private String emchatPwd;
	private String phone;
	private String time;

	/**
	 * Stays null until set; the setter stores the caller's list reference as given.
	 */
	private List<CategoryBean> category;

	public List<CategoryBean> getCategory() {
		return category;
	}

	/**
	 * The accessor names use lowercase "pwd" and "user", unlike the fields emchatPwd and
	 * emchatUser they read.
	 */
	public String getEmchatpwd() {
		return emchatPwd;
	}

	public String getEmchatuser() {
		return emchatUser;
	}

	public String getPhone() {
		return phone;
	}

	public String getTime() {
		return time;
	}

	public void setCategory(List<CategoryBean> category) {
		this.category = category;
	}

	public void setEmchatpwd(String emchatpwd) {
		this.emchatPwd = emchatpwd;
	}

	public void setEmchatuser(String emchatuser) {
		this.emchatUser = emchatuser;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public static class CategoryBean implements Serializable{
		private String user;
		private String name;
		public String getName() {
			return name;
		}

		public String getUser() {
			return user;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUser(String user) {
			this.user = user;
		}

	}
}
