/*
 * Holds an upload's progress and max as ints; working out any ratio between them is left to
 * callers.
 */
package com.obbelix.bangbang.comm.model;

public class Uploading extends BBObject {
	private int progress;
	private int max;

	public int getMax() {
		return this.max;
	}

	public int getProgress() {
		return this.progress;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
