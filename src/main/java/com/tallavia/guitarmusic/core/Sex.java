/*
 * Maps the two sexes to short codes, MALE 0 and FEMALE 1; getValue boxes the code, and getText
 * returns the display label.
 */
package com.tallavia.guitarmusic.core;

/**
 * 性别的枚举
 */
public enum Sex implements ValuedEnum {
	MALE((short) 0, "男"), FEMALE((short) 1, "女");
	public String name;
	public short val;

	private Sex(short val, String name) {
		this.val = val;
		this.name = name;
	}

	@Override
	public Object getValue() {
		return val;
	}

	@Override
	public String getEnumName() {
		return name();
	}

	public String getText() {
		return name;
	}

}
