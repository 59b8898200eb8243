/*
 * Maps the twelve zodiac signs to Integer codes 1 through 12 in list order, so each code is the
 * constant's ordinal plus one.
 */
package com.tallavia.guitarmusic.core;

public enum UserStar implements ValuedEnum {
	Aries(1, "白羊座"),
	Taurus(2, "金牛座"),
	Gemini(3, "双子座"),
	Cancer(4, "巨蟹座"),
	Leo(5, "狮子座"),
	Virgo(6, "处女座"),
	Libra(7, "天秤座"),
	Scorpio(8, "天蝎座"),
	Sagittarius(9, "射手座"),
	Capricorn(10, "摩羯座"),
	Aquarius(11, "水瓶座"),
	Pisces(12, "双鱼座"),;

	public String name;
	public Integer val;

	private UserStar(Integer val, String name) {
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

	/**
	 * Returns the display label, while getEnumName returns the constant name; for example, Leo has
	 * code 5.
	 */
	public String getText() {
		return name;
	}

}
