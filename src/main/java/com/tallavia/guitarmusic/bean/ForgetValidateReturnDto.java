/*
 * Carries a single reset id string, which is null until set.
 */
package com.tallavia.guitarmusic.bean;

public class ForgetValidateReturnDto {

	public String resetId;

	public String getResetId() {
		return resetId;
	}

	public void setResetId(String resetId) {
		this.resetId = resetId;
	}
	
}
