/*
 * Single shared step counter; getStep and setStep synchronize on the instance so writer and reader
 * threads see a consistent value, starting at 0.
 */
package com.jalbemex.location.entity;

/**
 * The step count StepSensorMagnitude reports.
 */
public class StepEntity {

	private static StepEntity instance;

	private int step;

	private StepEntity() {
	}

	public static synchronized StepEntity getInstance() {
		if (instance == null) {
			instance = new StepEntity();
		}
		return instance;
	}

	public synchronized int getStep() {
		return step;
	}

	public synchronized void setStep(int step) {
		this.step = step;
	}
}
