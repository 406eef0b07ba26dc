/*
 * Wraps a LeanCloud StudyPlanWork object that links one work to a user's study plan. It also
 * records whether and when that work was studied. The setters change the fields only through put.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.Date;

@AVClassName("StudyPlanWork")
public class StudyPlanWork extends AVObject {

	public StudyPlanWork() {
	}

	public Works getWorks() {
		return (Works) this.getAVObject("work");
	}

	public AVUser getUser() {
		return (AVUser) this.getAVObject("user");
	}

	public StudyPlan getStudyPlan() {
		return (StudyPlan) this.getAVObject("studyPlan");
	}

	public int getShowOrder() {
		return this.getInt("showOrder");
	}

	public Date getStudiedAt() {
		return this.getDate("studiedAt");
	}
	public void setStudiedAt(){
		// Stamps the current device time, not a value passed in by the caller.
		this.put("studiedAt",new Date());
	}

	public boolean getStudied() {
		return this.getBoolean("studied");
	}
	/**
	 * Writes the same studied key that getStudied reads.
	 */
	public void setStudied(boolean studied){
		this.put("studied",studied);
	}
}
