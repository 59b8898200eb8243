/*
 * Switch record with platform, type and version, all boxed and nullable, adding to what it
 * inherits from Identity.
 */
package com.garvorio.base.bean;

public class FunctionSwitch extends Identity{
	public String platform;
	public Short type;
	public Long version;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public Short getType() {
		return type;
	}

	public void setType(Short type) {
		this.type = type;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

}
