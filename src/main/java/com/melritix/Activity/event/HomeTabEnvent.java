/*
 * Immutable holder for a tab position, a nullable boxed id and a name, all fixed at construction.
 */
package com.melritix.activity.event;

public class HomeTabEnvent {

	private int position;
	private Long id;
	private String name;

	public HomeTabEnvent(int position, Long id, String name) {
		this.position = position;
		this.id = id;
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}


}
