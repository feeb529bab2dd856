/*
 * Holds one course from a weekly planning: its formation id, its text labels in the order added,
 * and its start and end times, each left null until its setter is called.
 */
package fr.pridemex.agenda.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {

	private String formationId;
	/**
	 * Starts empty and only grows through addLabel; getLabels returns this same list, never a copy
	 * or null.
	 */
	private List<String> labels = new ArrayList<String>();
	private Date startTime;
	private Date endTime;

	public String getFormationId() {
		return formationId;
	}

	public void setFormationId(String formationId) {
		this.formationId = formationId;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void addLabel(String label) {
		labels.add(label);
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
