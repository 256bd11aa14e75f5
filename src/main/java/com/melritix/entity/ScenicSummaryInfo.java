/*
 * Public-field classes nested to mirror a response made of status and msg, where msg.spotInfo
 * carries place details and a list of detail entries.
 */
package com.melritix.entity;

import java.util.List;

public class ScenicSummaryInfo {

	public String status;
	
	public Msg msg;
	
	
	/**
	 * Msg, SpotInfo and DetailList are non-static inner classes, so creating one directly needs an
	 * instance of its enclosing class.
	 */
	public class Msg{
		
		public SpotInfo spotInfo;
		
		public class DetailList {
		
			public String type;			
			public String Url;			
			public String text;
			
		}
		
		public class SpotInfo {
			public String hasQuestion;
			public String ticketPrice;
			public String openTime;
			public String address;
			public String tel;
			public String logoPic;
			public String description;
			public String name;
			public String id;
			public String longitude;
			public String rank;
			public String latitude;
			public List<DetailList> detailList;		
			public String musicURL;
			
		}
		
		
	}
	
	

}
