/*
 * Bean pairing a seller id with an isOrg flag that is kept as a String, not a boolean.
 */
package com.et.ae.model;

public class SellerContractDetails {
	
	private String sellerId;
	private String isOrg;
	
	public String getSellerId() {
		return sellerId;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public String getIsOrg() {
		return isOrg;
	}
	public void setIsOrg(String isOrg) {
		this.isOrg = isOrg;
	}
}
