/*
 * Holds an agency's facility identity, address and contacts, a second block of agent fields, and
 * audit fields, each behind a plain getter and setter, and implements IProvider. Only
 * getDisplayName derives a value. Branch and BranchHistory point at it through their provider
 * field, and the String overload of Branch.setProvider loads one through ProviderDAO.
 */
package com.eldano.jhaven.dao.dt;

import com.eldano.qutf.admin.model.provider.IProvider;

import java.util.Date;

/**
 * A home-health agency.
 */
public class Provider implements IProvider {
	/**
	 * id and facilityId are separate values and nothing here links them. getDisplayName uses
	 * facilityId, so a Provider with only id set shows its id as null.
	 */
	private String id;
	private String facilityId;
	private String facilityName;
	private String facilityAddress1;
	private String facilityCity;
	private String facilityStateCode;
	private String facilityZipCode;
	private String facilityContactPersonName;
	private String facilityContactPersonPhoneNumber;
	private String facilityAddress2;
	/**
	 * phone and phoneExt are kept apart from facilityContactPersonPhoneNumber and
	 * facilityContactPersonPhoneExtension; changing one pair leaves the other untouched.
	 */
	private String phone;
	private String phoneExt;
	/**
	 * facilityNationalProviderId, facilityCmsCertificationNumber and stateProvNum are strings with
	 * no format check, so leading zeros, spaces and any length are kept exactly as set.
	 */
	private String facilityNationalProviderId;
	private String facilityCmsCertificationNumber;
	private String stateProvNum;
	/**
	 * Declared apart from facilityContactPersonPhoneNumber but paired with it by name; both are
	 * free text and are set independently.
	 */
	private String facilityContactPersonPhoneExtension;
	/**
	 * The agent fields repeat the facility's address and contact shape under shorter names such as
	 * agentAddr1, agentState and agentZip. They are independent of the facility fields, so setting
	 * one block never fills the other.
	 */
	private String agentId;
	private String agentName;
	private String agentAddr1;
	private String agentAddr2;
	private String agentCity;
	private String agentState;
	private String agentZip;
	private String agentContactName;
	private String agentContactPhone;
	private String agentContactPhoneExt;
	/**
	 * createDate and updateDate store and return the caller's Date object itself, not a copy, so
	 * changing a returned Date also changes this Provider. Nothing here sets the four audit fields
	 * automatically.
	 */
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getFacilityName() {
		return facilityName;
	}

	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}

	public String getFacilityAddress1() {
		return facilityAddress1;
	}

	public void setFacilityAddress1(String facilityAddress1) {
		this.facilityAddress1 = facilityAddress1;
	}

	public String getFacilityCity() {
		return facilityCity;
	}

	public void setFacilityCity(String facilityCity) {
		this.facilityCity = facilityCity;
	}

	public String getFacilityStateCode() {
		return facilityStateCode;
	}

	public void setFacilityStateCode(String facilityStateCode) {
		this.facilityStateCode = facilityStateCode;
	}

	public String getFacilityZipCode() {
		return facilityZipCode;
	}

	public void setFacilityZipCode(String facilityZipCode) {
		this.facilityZipCode = facilityZipCode;
	}

	public String getFacilityContactPersonName() {
		return facilityContactPersonName;
	}

	public void setFacilityContactPersonName(String facilityContactPersonName) {
		this.facilityContactPersonName = facilityContactPersonName;
	}

	public String getFacilityContactPersonPhoneNumber() {
		return facilityContactPersonPhoneNumber;
	}

	public void setFacilityContactPersonPhoneNumber(String facilityContactPersonPhoneNumber) {
		this.facilityContactPersonPhoneNumber = facilityContactPersonPhoneNumber;
	}

	public String getFacilityAddress2() {
		return facilityAddress2;
	}

	public void setFacilityAddress2(String facilityAddress2) {
		this.facilityAddress2 = facilityAddress2;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneExt() {
		return phoneExt;
	}

	public void setPhoneExt(String phoneExt) {
		this.phoneExt = phoneExt;
	}

	public String getFacilityNationalProviderId() {
		return facilityNationalProviderId;
	}

	public void setFacilityNationalProviderId(String facilityNationalProviderId) {
		this.facilityNationalProviderId = facilityNationalProviderId;
	}

	public String getFacilityCmsCertificationNumber() {
		return facilityCmsCertificationNumber;
	}

	public void setFacilityCmsCertificationNumber(String facilityCmsCertificationNumber) {
		this.facilityCmsCertificationNumber = facilityCmsCertificationNumber;
	}

	public String getStateProvNum() {
		return stateProvNum;
	}

	public void setStateProvNum(String stateProvNum) {
		this.stateProvNum = stateProvNum;
	}

	public String getFacilityContactPersonPhoneExtension() {
		return facilityContactPersonPhoneExtension;
	}

	public void setFacilityContactPersonPhoneExtension(String facilityContactPersonPhoneExtension) {
		this.facilityContactPersonPhoneExtension = facilityContactPersonPhoneExtension;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentAddr1() {
		return agentAddr1;
	}

	public void setAgentAddr1(String agentAddr1) {
		this.agentAddr1 = agentAddr1;
	}

	public String getAgentAddr2() {
		return agentAddr2;
	}

	public void setAgentAddr2(String agentAddr2) {
		this.agentAddr2 = agentAddr2;
	}

	public String getAgentCity() {
		return agentCity;
	}

	public void setAgentCity(String agentCity) {
		this.agentCity = agentCity;
	}

	public String getAgentState() {
		return agentState;
	}

	public void setAgentState(String agentState) {
		this.agentState = agentState;
	}

	public String getAgentZip() {
		return agentZip;
	}

	public void setAgentZip(String agentZip) {
		this.agentZip = agentZip;
	}

	public String getAgentContactName() {
		return agentContactName;
	}

	public void setAgentContactName(String agentContactName) {
		this.agentContactName = agentContactName;
	}

	public String getAgentContactPhone() {
		return agentContactPhone;
	}

	public void setAgentContactPhone(String agentContactPhone) {
		this.agentContactPhone = agentContactPhone;
	}

	public String getAgentContactPhoneExt() {
		return agentContactPhoneExt;
	}

	public void setAgentContactPhoneExt(String agentContactPhoneExt) {
		this.agentContactPhoneExt = agentContactPhoneExt;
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

	/** The agency as lists show it: its name and its id. */
	public String getDisplayName() {
		// The name comes before the id, the reverse of Branch.getDisplayName. A null field prints
		// as the text null, so a facilityName with no facilityId gives the name followed by -
		// null.
		return facilityName + " - " + facilityId;
	}
}
