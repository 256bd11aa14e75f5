/*
 * Immutable holder for one integer duration; it has no setters.
 */
package com.melritix.activity.event;

public class AudioDurationEvent {

	private int duration;

	public AudioDurationEvent(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}


}
