package com.obbelix.bangbang.model;

/**
 * A contact whose fields are set through setters, not only by loading.
 */
public class ContactInfo extends BBObject {
	private static final long serialVersionUID = -4167632230766772328L;
	private String phone;
	private String id;
	/**
	 * Set separately from the name; nothing here derives it from the name.
	 */
	private String firstLetter;
	private String name;
	private String status;
	/**
	 * A primitive int, so an unset amount reads 0.
	 */
	private int money;

	/**
	 * @param money
	 *            the money to set
	 */
	public void setMoney(int money) {
		this.money = money;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param firstLetter
	 *            the firstLetter to set
	 */
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @return the firstLetter
	 */
	public String getFirstLetter() {
		return firstLetter;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the money
	 */
	public int getMoney() {
		return money;
	}
}
