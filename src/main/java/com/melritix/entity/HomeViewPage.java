/*
 * Mutable holder for five String values, each with a plain getter and setter, no checks, and null
 * until set.
 */
package com.melritix.entity;

public class HomeViewPage {
	private String jqid;
	private String jqname;
	private String type;
	private String afterurl;
	private String sliderPic;

	
	public String getAfterurl() {
		return afterurl;
	}

	public void setAfterurl(String afterurl) {
		this.afterurl = afterurl;
	}

	public String getJqid() {
		return jqid;
	}

	public void setJqid(String jqid) {
		this.jqid = jqid;
	}

	public String getJqname() {
		return jqname;
	}

	public void setJqname(String jqname) {
		this.jqname = jqname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSliderPic() {
		return sliderPic;
	}

	public void setSliderPic(String sliderPic) {
		this.sliderPic = sliderPic;
	}
	
	
	
}
