/*
 * One beat: the id of its rhythm type and the list of notes it plays, plus a copy method.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.ArrayList;
import java.util.List;

public class MetroBeat extends Identity{
	public Long rhythmTypeId;
	public List<MetroNote> notes;

	public List<MetroNote> getNotes() {
		return notes;
	}

	public Long getRhythmTypeId() {
		return rhythmTypeId;
	}

	public void setNotes(List<MetroNote> notes) {
		this.notes = notes;
	}

	public void setRhythmTypeId(Long rhythmTypeId) {
		this.rhythmTypeId = rhythmTypeId;
	}

	@Override
	public MetroBeat clone() {
		MetroBeat clone = new MetroBeat();
		clone.setRhythmTypeId(rhythmTypeId);
		List<MetroNote> cloneNotes=null;
		if(this.notes!=null){
			cloneNotes=new ArrayList<>();
			for(MetroNote note:notes){
				cloneNotes.add(note.clone());
			}
		}
		clone.setNotes(cloneNotes);
		clone.setId(id);
		return clone;
	}
}
