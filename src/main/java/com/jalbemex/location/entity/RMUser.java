/*
 * Plain bean mirroring one row of RMSqlite's user table; getUser fills both fields from the
 * matching columns, and a fresh instance holds null and 0.
 */
package com.jalbemex.location.entity;

/**
 * The stored positioning user: its id at the positioning service and how many more locates run
 * after a stop request.
 */
public class RMUser {

	private String lbsid;

	private int delaylocate_time;

	public String getLbsid() {
		return lbsid;
	}

	public void setLbsid(String lbsid) {
		this.lbsid = lbsid;
	}

	public int getDelaylocate_time() {
		return delaylocate_time;
	}

	public void setDelaylocate_time(int delaylocate_time) {
		this.delaylocate_time = delaylocate_time;
	}
}
