/*
 * Holds a branch office's address, contact and audit fields and a reference to its owning
 * Provider, mostly as plain getters and setters. Two members add behaviour. A String overload of
 * setProvider fetches the Provider through a new ProviderDAO. getDisplayName joins branchId and
 * name into one label.
 */
package com.eldano.jhaven.dao.dt;

import java.util.Date;

import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.dao.ProviderDAO;

/**
 * A branch office of an agency (provider).
 */
public class Branch {
	private String id;
	private String branchId;
	private String name;
	private String address1;
	private String city;
	private String stateCode;
	private String zip;
	private String contactName;
	private String contactPhone;
	private String address2;
	private String contactPhoneExt;
	/**
	 * The four audit fields are plain values; no method here sets them, and the Date objects are
	 * kept as passed in, not copied.
	 */
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;
	/**
	 * The owning agency as an object. It is set either directly with a Provider or by id through
	 * the String overload of setProvider.
	 */
	private Provider provider;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getContactPhoneExt() {
		return contactPhoneExt;
	}

	public void setContactPhoneExt(String contactPhoneExt) {
		this.contactPhoneExt = contactPhoneExt;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	/**
	 * Looks the provider up by id. If the search fails, the previous provider is kept.
	 */
	public void setProvider(String providerID) {
		// A new ProviderDAO is built on every call. A SearchException is only printed to standard
		// error and never rethrown, so the caller gets no sign that the lookup failed.
		try {
			this.provider = new ProviderDAO().find(providerID);
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}

	/** The branch as lists show it: its branch id and its name. */
	public String getDisplayName() {
		// Plain concatenation turns a null field into the text null: branchId 01 with no name
		// gives 01 - null.
		return branchId + " - " + name;
	}
}
