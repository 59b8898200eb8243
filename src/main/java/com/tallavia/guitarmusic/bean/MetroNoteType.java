/*
 * Three note lengths, each with a Short code of 0, 1 or 2 and a display label.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.ValuedEnum;

public enum MetroNoteType implements ValuedEnum{
    FOUR(Short.valueOf((short)0),"四分音符"),
    EIGHT(Short.valueOf((short)1),"八分音符"),
    SIXTHEEN(Short.valueOf((short)2),"十六分音符");
    
    public Short val;
    public String name;
    
    private MetroNoteType(Short val,String name){
    	this.val=val;
    	this.name=name;
    }
    
    @Override
    public String getEnumName() {
		// Returns the constant identifier, such as EIGHT, not the label held in name.
		return this.name();
	}

	@Override
	public Object getValue() {
		return val;
	}

}
