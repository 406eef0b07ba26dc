/*
 * Wraps a LeanCloud StudyPlan object, reading its owner, kind, ordering, last study date and
 * progress counters by key. Each getter returns the stored value as is and computes nothing.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import java.util.Date;

@AVClassName("StudyPlan")
public class StudyPlan extends AVObject {

	public StudyPlan() {
	}

	public String getName() {
		return this.getString("name");
	}

	public AVUser getUser() {
		return (AVUser) this.getAVObject("user");
	}

	public int getKind() {
		return this.getInt("kind");
	}

	public Date getLastDate() {
		// The getter name differs from the stored key, which is lastStudiedAt.
		return this.getDate("lastStudiedAt");
	}
	public int getShowOrder() {
		return this.getInt("showOrder");
	}

	public int getWorksCount() {
		return this.getInt("worksCount");
	}

	public int getStudiedCount() {
		return this.getInt("studiedWorksCount");
	}

	public int getPercent() {
		// Returns the stored percentage field rather than deriving it from studiedWorksCount and
		// worksCount.
		return this.getInt("percentage");
	}


	public int getStudyDays() {
		return this.getInt("studyDays");
	}

	public int getcontinualStudyDays() {
		return this.getInt("continualStudyDays");
	}

}
