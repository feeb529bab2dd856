/*
 * Plain holder for one formation's group, name and id; each field stays null until its setter
 * runs.
 */
package fr.pridemex.agenda.parser;

public class Formation {

	private String group;
	private String name;
	private String id;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
