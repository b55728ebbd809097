package com.belnevo.model;

import java.util.ArrayList;

/**
 * Server answer for one page of tasks.
 */
public class TaskModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the list.
	 */
	ArrayList<TaskDataModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<TaskDataModel> getData() {
		return data;
	}

}
