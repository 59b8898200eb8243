/*
 * Four follow relations between two users, each with an Integer code from 0 to 3 and a display
 * label.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.ValuedEnum;

public enum RelationStatus implements ValuedEnum{
    NORELATION(Integer.valueOf(0),"互不关注"),
    CARE_HIM(Integer.valueOf(1),"我关注他"),
    CARE_ME(Integer.valueOf(2),"他关注我"),
    CARE_BOTH(Integer.valueOf(3),"互相关注");
    public Integer val;
    public String name;
    
    private RelationStatus(Integer val,String name){
    	this.val=val;
    	this.name=name;
    }
    
    @Override
    public String getEnumName() {
		// Returns the constant identifier, such as CARE_BOTH; getValue returns the Integer code.
		return this.name();
	}

	@Override
	public Object getValue() {
		return val;
	}

}
