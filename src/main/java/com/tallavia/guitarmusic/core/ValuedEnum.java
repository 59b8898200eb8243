/*
 * Gives every enum one way to expose its constant name and its stored code.
 */
package com.tallavia.guitarmusic.core;

/**
 * 带取值的枚举：提供枚举名称和对应的取值
 */
public interface ValuedEnum {
	  
	  public String getEnumName();

	  public Object getValue();
}
