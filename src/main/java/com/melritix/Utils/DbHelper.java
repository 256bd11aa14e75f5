/*
 * Keeps one lazily opened xUtils DbUtils database under the app path's database folder and offers
 * static save and query helpers for the app's entity classes. Every helper goes through
 * getInstance, so the first call of any of them creates the folder and opens the database. Query
 * helpers start from an empty list or null and catch the exception after printing it, so a failure
 * looks like an empty result. Save helpers report failure by returning false.
 */
package com.melritix.Utils;

import com.melritix.application.MyApplication;
import com.melritix.entity.AdminMessage;
import com.melritix.entity.BusinessInfo;
import com.melritix.entity.FlowInfo;
import com.melritix.entity.GuideInfo;
import com.melritix.entity.LocationPointInfo;
import com.melritix.entity.Message;
import com.melritix.entity.RouteInfo;
import com.melritix.entity.ScenicSpotInfo;
import com.melritix.entity.SpotInfo;
import com.melritix.entity.User;
import com.melritix.entity.WCInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbHelper {
	/**
	 * volatile lets the double-checked lock in getInstance hand the fully built DbUtils to other
	 * threads.
	 */
	private volatile static DbUtils instance = null;

	public static DbUtils getInstance() {
		// The outer check skips the lock once the instance exists; the inner check, under the
		// lock, stops two threads that both saw null from opening the database twice.
		if (instance == null) {
			synchronized (DbHelper.class) {
				if (instance == null) {
					String dbFile = MyApplication.AppPath + File.separator
							+ "database";
					File file = new File(dbFile);
					// mkdir creates only the last folder, so it succeeds only if
					// MyApplication.AppPath already exists.
					if (!file.exists()) {
						file.mkdir();
					}
					try {
						// The upgrade listener is empty, so this code applies no migration when
						// the stored version differs from 1.
						instance = DbUtils
								.create(MyApplication.appContext, dbFile,
										"ailvgo", 1,
										new DbUtils.DbUpgradeListener() {

											@Override
											public void onUpgrade(DbUtils db,
													int oldVersion,
													int newVersion) {
											}
										});
					} catch (Exception e) {
						// On any exception the same create call is repeated once with the same
						// arguments; if that throws too, the exception leaves getInstance and
						// instance stays null.
						instance = DbUtils
								.create(MyApplication.appContext, dbFile,
										"ailvgo", 1,
										new DbUtils.DbUpgradeListener() {

											@Override
											public void onUpgrade(DbUtils db,
													int oldVersion,
													int newVersion) {
											}
										});
					}
				}
			}
		}
		return instance;
	}
	

	public static List<AdminMessage> findAllAdminMessages(String jqid) {
		List<AdminMessage> list = new ArrayList<AdminMessage>();
		try {
			// Returns only rows whose jqid column equals the argument; on DbException the empty
			// list is returned.
			list = getInstance().findAll(Selector.from(AdminMessage.class).where("jqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	

	public static boolean saveDataToDb(Object obj) {
		boolean success = true;
		try {
			// Any exception is caught, not just DbException, so every failure becomes false.
			getInstance().saveOrUpdate(obj);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public static boolean saveDataToDbAll(List<?> list) {
		boolean success = true;
		try {
			// The list is written in a single call, and an exception anywhere in it yields false
			// for the whole list.
			getInstance().saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public static List<User> findAllUser() {
		List<User> list = new ArrayList<User>();
		try {
			// Creating the table first lets a read on a fresh database find the table before
			// querying it.
			getInstance().createTableIfNotExist(User.class);
			list = getInstance().findAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<Object> findAllSites() {
		List<Object> list = new ArrayList<Object>();
		try {
			getInstance().createTableIfNotExist(Object.class);
			list = getInstance().findAll(Object.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<ScenicSpotInfo> findAllScenicSpotInfo() {
		List<ScenicSpotInfo> list = new ArrayList<ScenicSpotInfo>();
		try {
			getInstance().createTableIfNotExist(ScenicSpotInfo.class);
			list = getInstance().findAll(ScenicSpotInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<Message> findAllMessages() {
		List<Message> list = new ArrayList<Message>();
		try {
			getInstance().createTableIfNotExist(Message.class);
			// The true argument sorts by id descending, so the highest id comes first.
			list = getInstance().findAll(Selector.from(Message.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static boolean deleScenicSpotInfo() {
		boolean status = false;
		try {
			// Drops the search history's table (findAllScenicSpotInfo creates it again when read).
			getInstance().dropTable(ScenicSpotInfo.class);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}

	public static GuideInfo getGuideByGuideId(String guide_id) {
		GuideInfo guide = null;
		try {
			// findFirst gives at most one row; when none matches, guide stays null.
			Object obj = getInstance()
					.findFirst(
							Selector.from(GuideInfo.class).where("guide_id",
									"=", guide_id));
			if (obj != null)
				guide = (GuideInfo) obj;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return guide;
	}
	
	public static SpotInfo getSpotInfo(String jqid){
		SpotInfo spotinfo = null;
		try {
			Object obj = getInstance()
					.findFirst(
					Selector.from(SpotInfo.class).where("id","=",jqid));
			if (obj != null)
				spotinfo = (SpotInfo) obj;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return spotinfo;
	}

	public static GuideInfo getGuideInfo(String name) {
		GuideInfo guide = null;
		try {
			Object obj = getInstance().findFirst(
					Selector.from(GuideInfo.class).where("name", "=", name));
			if (obj != null)
				guide = (GuideInfo) obj;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return guide;
	}

	public static User getCurrentUser(String phone) {
		User user = null;
		try {
			// Catches every Exception, not only DbException, and returns null both when no row
			// matches and on failure.
			user = getInstance().findFirst(
					Selector.from(User.class).where("phone", "=", phone));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public static List<GuideInfo> getAllGuide(String jqid) {
		List<GuideInfo> list = new ArrayList<GuideInfo>();
		try {
			getInstance().createTableIfNotExist(GuideInfo.class);
			list = getInstance().findAll(Selector.from(GuideInfo.class).where("jqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<WCInfo> getAllWC(String jqid) {
		List<WCInfo> list = new ArrayList<WCInfo>();
		try {
			list = getInstance().findAll(Selector.from(WCInfo.class).where("jqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<RouteInfo> getAllRoute(String jqid) {
		List<RouteInfo> list = new ArrayList<RouteInfo>();
		try {
			list = getInstance().findAll(Selector.from(RouteInfo.class).where("jqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<SpotInfo> getAllSpot(String jqid){
		List<SpotInfo> list = new ArrayList<SpotInfo>();
		try {
			// Filters SpotInfo by the id column, as getSpotInfo does.
			list = getInstance().findAll(Selector.from(SpotInfo.class).where("id","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<FlowInfo> getAllFlow(String jqid){
		List<FlowInfo> list = new ArrayList<FlowInfo>();
		try {
			// FlowInfo keeps its scenic id in the flowJqid column.
			list = getInstance().findAll(Selector.from(FlowInfo.class).where("flowJqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<LocationPointInfo> getAllLocationPoint(String jqid) {
		List<LocationPointInfo> list = new ArrayList<LocationPointInfo>();
		try {
			list = getInstance().findAll(Selector.from(LocationPointInfo.class).where("jqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<BusinessInfo> getAllBusiness(String jqid) {
		List<BusinessInfo> list = new ArrayList<BusinessInfo>();
		try {
			list = getInstance().findAll(Selector.from(BusinessInfo.class).where("jqid","=",jqid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
