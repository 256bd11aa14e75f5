/*
 * Holds one crowd reading for a guide point, stored under an int @Id key. Only box_id and density
 * can be read back; the area, guide point, count and time are set but have no getters.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 人流量
 */
public class FlowInfo {

	@Id
	private int id;// 主键
	private String flowJqid;// 景区id
	private String box_id;
	private String guide_id;// 导览点id
	private String density;// 人流密度
	private String number;// 人数
	private String time;// 时间

	public void setFlowJqid(String flowJqid) {
		this.flowJqid = flowJqid;
	}

	public String getBox_id() {
		return box_id;
	}

	public void setBox_id(String box_id) {
		this.box_id = box_id;
	}

	public void setGuide_id(String guide_id) {
		this.guide_id = guide_id;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
