/*
 * Builds the request and resource URLs the app sends to its API and media servers, as shared
 * String constants and static methods that return Strings. Constant endpoints are joined once from
 * a host base (BASEURL, DOMAIN, CLOUD, CLOUD_USER, CLOUD_LVYJ or MICRO) and a module path, and
 * callers add their own parameters. The builder methods on the CLOUD-style bases append
 * slash-separated key/value segments, usually opening with code/ plus AUTH and closing with /mac/
 * plus PhoneUniqueFlag.getId(context). The MICRO resource methods turn a site or guide id into a
 * directory path through getSiteid, getProvinceid and getCityid. Nothing here sends a request or
 * keeps state beyond the static strings.
 */
package com.melritix.Utils;

import android.content.Context;

import com.alnemex.jarpkg.PhoneUniqueFlag;

import java.net.URLEncoder;

/**
 * 
 * 基础的URL类
 * 
 */
public class URLUtil {
	/**
	 * Appended literally after "code/" in most CLOUD, CLOUD_USER and CLOUD_LVYJ URLs, so every
	 * such URL carries this exact segment.
	 */
	public static final String AUTH = "AUTH_CODE";
	/**
	 * Host root with a trailing slash; CLOUD, CLOUD_USER and CLOUD_LVYJ extend it, so changing it
	 * moves all the Dy endpoints together.
	 */
	public static final String DOMAIN = "http://www.travelcloud.example/";
	/**
	 * Root of the app/ module endpoints; the module paths below end in a slash so they can be
	 * joined to it directly.
	 */
	public static final String BASEURL = "http://api3.travelcloud.example/ailv3/index.php/";
	public static final String CHAT = "app/HxChat/";
	public static final String COMMENT = "app/Comment/";
	public static final String SCENIC = "app/Scenicspot/";
	public static final String HOMELIST = "app/HomeList/";
	public static final String THREEAPI = "app/Home/";
	public static final String LVJING ="app/LvView/";
	public static final String USERREGIST="app/UserRegist/";
	public static final String ITALK = "app/Talk/";
	
	public static final String ARTICLELIST = BASEURL+"app/Home/articleList";
	/**
	 * Ends in "?", so callers append query parameters straight after it rather than path segments.
	 */
	public static final String MYLVTU = BASEURL+THREEAPI+"getMyTrip" +"?";
	/**
	 * These two point at an outside host and, unlike the rest, are built from neither BASEURL nor
	 * DOMAIN.
	 */
	public static final String BAIDUCITYCODE = "http://apistore.baidu.com/microservice/cityinfo";
	public static final String BAIDUCITYWEATHER = "http://apistore.baidu.com/microservice/weather";
	/**
	 * Base for most builder methods below; each one adds an action name, then "code/" and AUTH.
	 */
	public static final String CLOUD = DOMAIN+"index.php/Dy/Mobi/";
	public static final String CLOUD_USER = DOMAIN+"index.php/Dy/User/";
	public static final String CLOUD_LVYJ = DOMAIN+"index.php/Dy/Lvyj/";	
	public static final String FLOWLIST = BASEURL+SCENIC+"flowList";
	public static final String MAPLIST = BASEURL+SCENIC+"maplist";
	public static final String LVJINGDATA = BASEURL+LVJING +"storelist";
	/**
	 * Like MYLVTU it ends in "?" and expects a query string from the caller.
	 */
	public static final String LVJINGCITYPIC = BASEURL+LVJING +"getCityLogo?";
	public static final String SPOTDETAILS = BASEURL+"app/Details/spotDetails";
	//资源服务器路径
	public static final String MICRO = "http://www.mediaserver.example/";
	public static final String MICROTRAVELSCAN = BASEURL+HOMELIST+"GetUserYj";
	public static final String SLIDERURL = BASEURL+THREEAPI+"slider";
	public static final String CHECKUPDATE = BASEURL+"app/Base/"+"checkVersion"; 
	/**
	 * Kept as bare action names so CHATROOM and LEAVECHATROOM can join them to BASEURL and CHAT.
	 */
	public static final String ENTERCHAT = "enterScenicChat";
	public static final String LEAVECHAT = "leaveScenicChat";
	public static final String CHATROOM = BASEURL+CHAT+ENTERCHAT;
	public static final String LEAVECHATROOM = BASEURL+CHAT+LEAVECHAT;
	public static final String SPOTENTER = BASEURL+THREEAPI+"spotEnter";
	public static final String UNLOADING = "addUserJhyj";
	/**
	 * Same pattern: UNLOADING is the bare action, this field is the full URL under HOMELIST.
	 */
	public static final String MICROTRAVELUNLOADING = BASEURL+HOMELIST+UNLOADING;
	
	// ---------意见反馈
	public static String CommitSuggestion = CLOUD + "submit_advice/code/"+AUTH;
	/**
	 * Not final, and updateUser reads it at call time, so reassigning it changes that method's
	 * output; it has no code/AUTH segment.
	 */
	public static String UpdateUser = BASEURL+"app/base/updateUser";
	// ---------Bug报告
	public static String BugReport = CLOUD + "submit_bugreport/code/"+AUTH;
	// ---------提交问卷
	public static final String CommitQuestionnaire = CLOUD + "submit_wenjuan/code/"+AUTH;
	/**
	 * 获取意见反馈
	 * url说明：index.php/Dy/Mobi/submit_advice/code
	 * /认证码/bh/123456/content/服务/tel/电话/email/邮箱/mac/设备唯一识别码
	 * 参数说明：123456：所属景区编号 服务：内容 电话：提交人电话 邮箱：提交人邮箱
	 * 返回值：code相关敬请参照首页（无返回值）
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param site_id景区编号
	 * @param content内容
	 * @param tel电话
	 * @param email邮箱
	 */
	public static String commitSuggestionByGet(Context context, String site_id,
			String content, String tel, String email) {
		// Starts from the full submit_advice URL, which already holds code/AUTH, so only the
		// parameter segments are added here.
		StringBuffer sb = new StringBuffer(URLUtil.CommitSuggestion);
		try {
			// Only content is URL-encoded; site_id, tel and email go in as given, and a null one
			// appears as the text "null". If content is null, encode throws, and the URL stops
			// after "/content/".
			sb.append("/bh/").append(site_id).append("/content/")
					.append(URLEncoder.encode(content, "UTF-8"))
					.append("/tel/").append(tel).append("/email/").append(email)
					.append("/mac/").append(PhoneUniqueFlag.getId(context));
		} catch (Exception e) {
			// Any failure is only printed; the method still returns whatever had been appended
			// before the exception.
			e.printStackTrace();
		}
		// For site_id "61010", content "ok", tel "1", email "e" the result is CommitSuggestion +
		// "/bh/61010/content/ok/tel/1/email/e/mac/" + the device id.
		return sb.toString();
	}

	/**
	 * 景区热线接口
	 * URl说明：index.php/Dy/Mobi/get_phone/code/
	 * 认证码/store_bh/123456/mac/设备唯一识别码 参数说明：123456：景区编号
	 * 返回值：code相关敬请参照首页 phone：景区热线
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param site_id
	 *            景区编号
	 * @return getSiteHotline的URL
	 */
	public static String getSiteHotline(Context context, String site_id) {
		// Builds CLOUD + "get_phone/code/" + AUTH + "/store_bh/" + site_id + "/mac/" + device id;
		// nothing is encoded, so site_id must already be path-safe.
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);
		sb.append("get_phone/").append("code/").append(AUTH)
				.append("/store_bh/").append(site_id).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 评论及列表接口
	 */
	public static final String GETCOMMENT = "getcomment";
	public static final String ADDCOMMENT= "addcomment";
	/**
	 * GETCOMMENT and ADDCOMMENT are the bare action names; these two fields put them under BASEURL
	 * and COMMENT.
	 */
	public static final String LVJINGGETCOMMENT = BASEURL+COMMENT+GETCOMMENT;
	public static final String LVJINGADDCOMMENT = BASEURL+COMMENT+ADDCOMMENT;
	public static final String LYZXLIST = "lyzxList";
	public static final String LYZX = BASEURL+HOMELIST+LYZXLIST;
	public static final String JHYJLIST = "jhyjList";
	public static final String JHYJ = BASEURL+HOMELIST+JHYJLIST;
	public static final String JCGLLIST = "jcglList";
	public static final String JCGL = BASEURL+HOMELIST+JCGLLIST;
	/**
	 * Same text as the suffix of LVJINGDATA, but kept bare with no base.
	 */
	public static final String LVJINGLIST = "storelist";
	public static final String DELETETRAVEL = BASEURL+HOMELIST+"delUserYj";
	public static final String RELEASETRAVEL = BASEURL+HOMELIST+"releaseUserYj";
	public static final String ITALKUPLOAD = BASEURL+ITALK+"uploadMyTalk";
	public static final String ITALKLIST = BASEURL+ITALK+"getTalkList";
	public static final String ITALKPRAICE = BASEURL+ITALK+"addPraise";
	public static final String ITALKDELETE = BASEURL+ITALK+"DeleteMyTalk";//删除url
	public static final String ITALKDETAIL = BASEURL+ITALK+"GetMyTalkDetail";//详情url
	
	//登陆注册Url
	public static final String Login = BASEURL+USERREGIST+"login";
	public static final String AutoLogin = BASEURL+USERREGIST+"autologin";
	public static final String VerifyShortMessage= BASEURL+USERREGIST+"sendsms";
	/**
	 * The CLOUD_USER and CLOUD_LVYJ endpoints include "code/" and AUTH, while the USERREGIST ones
	 * above are plain paths with no auth segment.
	 */
	public static final String CheckPhoneRegister= CLOUD_USER +"phoneisreg/code/"+AUTH;
	public static final String UpdateUserHeadpic= BASEURL+USERREGIST+"uploadimg";
	public static final String UpdateUserInfo= BASEURL+USERREGIST+"edit";
	public static final String GetUserInfo= CLOUD_USER +"getuserinfo/code/"+AUTH;
	public static final String ModifyUserPassword= CLOUD_USER +"upduserpass/code/"+AUTH;
	public static final String ForgetUserPassword= CLOUD_USER +"forgetuserpass/code/"+AUTH;
	public static final String GetTempVcode= CLOUD_USER +"gettempvcode/code/"+AUTH;
	public static final String Logout= CLOUD_USER +"unsetuserinfo/code/"+AUTH;
	public static final String UploadNotetravelRes= CLOUD_LVYJ +"sharetravels/code/"+AUTH;
	
	/**
	 * 提交问卷
	 * URL说明：index.php/Dy/Mobi/submit_wenjuan/code
	 * /认证码/answer/测试.1.2&3/wjid/1/mac/设备唯一识别码 参数说明：
	 * 测试.1.2&3：答题结果 code=1，显示提交成功 1：问卷号
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param answer
	 *            问卷结果
	 * @param id
	 *            问卷号
	 * @return GETbyCommitQuestionnaire的URL
	 */
	public static String commitQuestionnaireByGet(Context context,
			String answer, String id) {
		// CommitQuestionnaire already ends in code/AUTH, so the answer, questionnaire number and
		// device id follow directly.
		StringBuffer sb = new StringBuffer(URLUtil.CommitQuestionnaire);
		try {
			// The answer is URL-encoded because it may hold separators such as "&" and "."; id is
			// appended raw. A null answer makes encode throw and the URL ends after "/answer/".
			sb.append("/answer/").append(URLEncoder.encode(answer, "UTF-8"))
					.append("/wjid/").append(id).append("/mac/")
					.append(PhoneUniqueFlag.getId(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 景区问卷接口
	 * URL说明：index.php/Dy/Mobi/wenjuan/code/认证码
	 * /store_bh/123456/mac/设备唯一识别码 参数说明：123456：景区编号
	 * 返回值：Code：000:暂无问卷数据 Code:001:存在问卷数据，结果为json
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param site_id
	 *            景区编号
	 * @return GetQuestionnaire的URL
	 */
	public static String getQuestionnaire(Context context, String site_id) {
		// Same shape as getSiteHotline with the "wenjuan/" action: code/AUTH, store_bh, then mac.
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);
		sb.append("wenjuan/").append("code/").append(AUTH)
				.append("/store_bh/").append(site_id).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));

		return sb.toString();
	}

	/**
	 * 获取景区列表GetSiteList
	 * URL说明：index.php/Dy/Mobi/storelist/code/认证码/
	 * city_bh
	 * /123456/jindu/106.633630/weidu/36.327140/type/1(1是按照距离2的按派对编号排列)
	 * /keystr/关键词/p/1/mac/设备唯一识别码 参数说明：123456：所在城市编号
	 * 106.633630/36.327140：定位坐标，经度/纬度 keystr：关键词，同时可对景区名称，城市名称查询
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param city_id
	 *            所在城市编号 (可以为null)
	 * @param latitude
	 *            weidu(两个参数要么都传0，要么都传坐标值 ) (一般默认为0)
	 * @param longitude
	 *            jindu
	 * @param sort
	 *            按照距离1，按派对编号2
	 * @param keystr
	 *            关键词，同时可对景区名称，城市名称查询(可以为null)
	 * @param page
	 *            第几页(如果是1可以省略，否则从2开始)
	 * @return getSiteList的URL
	 */
	public static String getSiteList(Context context, String city_id,
			double latitude, double longitude, int sort, String keystr, int page) {
		// Parameter order differs from the URL: the method takes latitude then longitude, but the
		// URL writes jindu (longitude) before weidu (latitude).
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);
		try {
			// Optional parts are dropped rather than sent empty: city_bh only when city_id is
			// non-null, keystr only when non-null (and encoded), p only when page is not 1. Any
			// sort other than 1 or 2 becomes "/type/2". Example: city_id null, latitude 0,
			// longitude 0, sort 5, keystr null, page 3 gives "storelist/code/" + AUTH +
			// "/jindu/0.0/weidu/0.0/type/2/p/3/mac/" + device id, since doubles print as "0.0".
			sb.append("storelist/").append("code/").append(AUTH)
					.append((city_id == null) ? "" : ("/city_bh/" + city_id))
					.append(("/jindu/" + longitude)).append(("/weidu/" + latitude))
					.append(
							(sort != 1 && sort != 2) ? "/type/2" : ("/type/" + sort))
					.append((keystr == null) ? "" : ("/keystr/" + URLEncoder.encode(keystr, "UTF-8")))
					.append((page == 1) ? "" : ("/p/" + page)).append("/mac/")
					.append(PhoneUniqueFlag.getId(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * URL说明：index.php/Dy/User/getsiteinfo/code/认证码/
	 * site_id
	 * /2/mac/设备唯一识别码 参数说明：site_id派对编号
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param site_id
	 *            派对编号
	 * @return getSite的URL
	 */
	public static String getSite(Context context, String site_id) {
		// Built on CLOUD_USER, not CLOUD, so the action path sits under the User module.
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD_USER);
		// The "" + concatenation turns the device id into a String before appending; a null id
		// prints as "null" either way.
		sb.append("getsiteinfo/").append("code/").append(AUTH)
				.append(("/site_id/" + site_id)).append("/mac/")
				.append(("" + PhoneUniqueFlag.getId(context)));
		return sb.toString();
	}

	/**
	 * 名称查询城市信息 URL说明：
	 * index.php/Dy/Mobi/cityinfo/code
	 * /认证码/city_name/西安/mac/设备唯一识别码 参数说明：西安：城市名称
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @param city_name
	 *            城市名称
	 * @return getCityInfoByName({city_id:1,city_name:西安,number:2,pic:null})
	 *         ;//number 此城市派对数，如果为1表示此城市为直达景区 city_id:城市编号 pic:城市图片
	 */
	public static String getCityInfoByName(Context context, String city_name) {
		// Looks a city up by name; the name is URL-encoded because it may contain non-ASCII
		// characters.
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);
		try {
			// If city_name is null, encode throws, the catch prints it, and the URL ends after
			// "/city_name/".
			sb.append("cityinfo/").append("code/").append(AUTH)
					.append("/city_name/")
					.append(URLEncoder.encode(city_name, "UTF-8"))
					.append("/mac/").append(PhoneUniqueFlag.getId(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 城市编号查询 URL说明：
	 * index.php/Dy/Mobi/cityinfo/code/认证码
	 * /city_bh/
	 * 123456/mac/设备唯一识别码 参数说明：123456：城市编号
	 */
	public static String getCityInfoById(Context context, String city_id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// Same cityinfo action as getCityInfoByName but keyed by city_bh, with the id appended
		// unencoded.
		sb.append("cityinfo/").append("code/").append(AUTH)
				.append("/city_bh/").append(city_id).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 热门城市列表 URL说明：
	 * index.php/Dy/Mobi/hotcitylists/code/认证码/mac
	 * /设备唯一识别码
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @return getHotCityList({city_id:1,city_name:西安,number:2});//number
	 *         此城市派对数，如果为1表示此城市为直达景区 city_id:城市编号
	 */
	public static String getHotCityList(Context context) {
		// Takes no parameters beyond the device id: CLOUD + "hotcitylists/code/" + AUTH + "/mac/"
		// + id.
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		sb.append("hotcitylists/").append("code/").append(AUTH)
				.append("/mac/").append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 热门景区列表 URL说明：
	 * index.php/Dy/Mobi/hotstorelist/code/认证码/mac
	 * /设备唯一识别码
	 * 
	 * @param context
	 *            Context,用于获取设备唯一识别码
	 * @return gethotstorelists({os:景区编号store_bh,
	 *         store_name:景区名称,distance:距离,peoplenum:景区实时人数}); 热门地点
	 */
	public static String getHotSiteList(Context context) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// Same shape as getHotCityList with the "hotstorelist/" action.
		sb.append("hotstorelist/").append("code/").append(AUTH)
				.append("/mac/").append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 旅宝列表
	 * @param id 可以为null
	 */
	public static String getLvBao(Context context, String id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// A null id drops the whole "/id/" segment, so the call lists everything; any other value,
		// empty included, is sent.
		sb.append("Lvlists/").append("code/").append(AUTH)
				.append((id == null) ? "" : ("/id/" + id)).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 摇一摇
	 */
	public static String getShakeInfo(Context context, int type,
			String site_id, String box_id, String city_id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// All four values are appended as given; int type prints as its decimal digits and a null
		// String prints as "null", so callers must supply every id.
		sb.append("yaoyiyao/").append("code/").append(AUTH)
				.append("/type/").append(type).append("/store_bh/")
				.append(site_id).append("/box_id/").append(box_id)
				.append("/city_bh/").append(city_id).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 票务验证
	 */
	public static String getTicketCheck(Context context, String id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// The id goes into the "yiysn" segment unencoded.
		sb.append("yiyverify/").append("code/").append(AUTH)
				.append("/yiysn/").append(id).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 城市雷达消息
	 */
	public static String getCityRadarMessage(Context context, String city_id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// The catid segment is fixed and already ends in a slash, which is why "city_bh/" is added
		// without a leading slash.
		sb.append("artlists/").append("code/").append(AUTH)
				.append("/catid/64/").append("city_bh/" + city_id)
				.append("/mac/").append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 检查新版本
	 */
	public static String getNewVersion(Context context) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// The platform is fixed as "Android_phone" in the type segment; the response format is not
		// set here.
		sb.append("checkversion/").append("code/").append(AUTH)
				.append("/type/Android_phone").append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 安装统计
	 * @param site_id 可以为null
	 */
	public static String InstallApp(Context context, String site_id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// Like getLvBao, a null site_id omits the store_bh segment so the install is counted
		// without a site.
		sb.append("install_app/").append("code/").append(AUTH)
				.append((site_id == null) ? "" : ("/store_bh/" + site_id))
				.append("/mac/").append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 更新推送用户信息
	 */
	public static String updateUser(Context context, String push_userid,
			String channelid, String requestid) {
		StringBuffer sb = new StringBuffer(URLUtil.UpdateUser);

		// Unlike most builders this base carries no code/AUTH; the push ids follow the base path
		// directly.
		sb.append("/push_userid/").append(push_userid)
				.append("/channelid/").append(channelid)
				.append("/requestid/").append(requestid).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 更新位置
	 */
	public static String updateLocation(Context context, String city_id,
			String site_id, String guide_id) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// City, site and guide ids are all required in order; none are optional or encoded.
		sb.append("update_location/").append("code/").append(AUTH)
				.append("/city_bh/").append(city_id).append("/store_bh/")
				.append(site_id).append("/guide_bh/").append(guide_id)
				.append("/mac/").append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	/**
	 * 验证卡
	 */
	public static String verifyEasygoCard(Context context, String password) {
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD);

		// The password goes into the path as a plain, unencoded segment, so it must contain no "/"
		// or other reserved characters.
		sb.append("card_yz/").append("code/").append(AUTH)
				.append("/password/").append(password).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));
		return sb.toString();
	}

	public static String getNotetravelWords(Context context,String area) {
	
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD_LVYJ);
		// Builds on CLOUD_LVYJ; area is appended unencoded between code/AUTH and mac.
		sb.append("getareawords/").append("code/").append(AUTH)
				.append("/area/").append(area).append("/mac/")
				.append(PhoneUniqueFlag.getId(context));

		return sb.toString();
	}
	
	public static String getNotetravels(Context context) {
		
		StringBuffer sb = new StringBuffer(URLUtil.CLOUD_LVYJ);
		// Only the device id varies here: CLOUD_LVYJ + "checktravels/code/" + AUTH + "/mac/" + id.
		sb.append("checktravels/").append("code/").append(AUTH)
				.append("/mac/")
				.append(PhoneUniqueFlag.getId(context));

		return sb.toString();
	}
	
	/**
	 * 获取盒子信息
	 * @return
	 */
	public static String getBoxInfo(Context context, String time) {
		
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		
		// The only builder using a query string: "mobile" carries the device id and "time" is
		// passed through unencoded, so time must not contain "&" or spaces.
		sb.append("cgi-bin/get_box_info.cgi?")
		.append("mobile=").append(PhoneUniqueFlag.getId(context))
		.append("&time=").append(time);
		
		return sb.toString();
	}
	
	/** 
	 * 获取景点logo
	 * @param site_id
	 * @return
	 */
	public static String getSiteLogo(String site_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// Path is resource/province/city/site/logo.lvjpg. For site_id "61010" that is MICRO +
		// "resource/6/610/61010/logo.lvjpg"; for an id that is not five characters both prefixes
		// fall back to "0".
		sb.append("resource/").append(getProvinceid(site_id)).append("/")
		.append(getCityid(site_id)).append("/")
		.append(site_id).append("/")
		.append("logo.lvjpg");
		
		return sb.toString();
	}

	/** 
	 * 获取导游头像logo
	 * @param guide_id
	 * @return
	 */
	public static String getGuideLogo(String guide_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// The site comes from the guide id's first five characters; for guide_id "61010123" the
		// path is "resource/6/610/61010/guide/61010123/logo.lvjpg".
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append("logo.lvjpg");
		
		return sb.toString();
	}

	/** 
	 * 获取导游带方言信息列表
	 * @param guide_id
	 * @return
	 */
	public static String getGuideList(String guide_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// Points at the shared guide.txt in the site's guide folder, so the guide id is used only
		// to find the site, not as its own directory.
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append("guide.txt");
		return sb.toString();
	}

	/** 
	 * 获取导游语音文件信息
	 * @param guide_id
	 * @return
	 */
	public static String getGuideAudio(String guide_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// The audio file is named after the guide id itself, giving
		// ".../guide/61010123/61010123.mp3" for guide_id "61010123".
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append(guide_id).append(".mp3");
		return sb.toString();
	}

	/** 
	 * 获取多媒体信息
	 * @param guide_id
	 * @return
	 */
	public static String getMultiMediaList(String guide_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// Same site and guide directory as getGuideLogo, with multimedia.txt in place of the logo.
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append("multimedia.txt");
		
		return sb.toString();
	}

	/** 
	 * 获取多媒体图片详情信息
	 * @param guide_id pic
	 * @return
	 */
	public static String getMultiMediaPicd(String guide_id, String pic) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// pic is the bare file name; ".lvjpg" is added here, so callers must not include the
		// extension.
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append("multimedia/picd/").append(pic).append(".lvjpg");
		return sb.toString();
	}

	/** 
	 * 获取多媒体图片信息
	 * @param guide_id pic
	 * @return
	 */
	public static String getMultiMediaPic(String guide_id, String pic) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// Same as getMultiMediaPicd but under multimedia/pic instead of multimedia/picd.
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append("multimedia/pic/").append(pic).append(".lvjpg");
		return sb.toString();
	}

	/** 
	 * 获取多媒体语音信息
	 * @param guide_id audio
	 * @return
	 */
	public static String getMultiMediaAudio(String guide_id, String audio) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// audio is a bare name and ".mp3" is appended here.
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append("multimedia/audio/").append(audio).append(".mp3");
		return sb.toString();
	}

	/** 
	 * 获取多媒体视频信息
	 * @param guide_id video
	 * @return
	 */
	public static String getMultiMediaVideo(String guide_id, String video) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// video is a bare name and ".mp4" is appended here.
		sb.append("resource/").append(getProvinceid(getSiteid(guide_id))).append("/")
		.append(getCityid(getSiteid(guide_id))).append("/")
		.append(getSiteid(guide_id)).append("/")
		.append("guide/").append(guide_id).append("/")
		.append("multimedia/video/").append(video).append(".mp4");
		return sb.toString();
	}
	
	/** 
	 * 获取离线包
	 * @param site_id
	 * @return
	 */
	public static String getOfflinePackage(String site_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// The archive sits in the site's offline folder and is named after the site, e.g.
		// ".../61010/offline/61010.zip".
		sb.append("resource/").append(getProvinceid(site_id)).append("/")
		.append(getCityid(site_id)).append("/")
		.append(site_id).append("/")
		.append("offline/")
		.append(site_id + ".zip");
		return sb.toString();
	}
	
	/** 
	 * 景点地图
	 * @param site_id
	 * @return
	 */
	public static String getSiteMap(String site_id) {
		StringBuffer sb = new StringBuffer(URLUtil.MICRO);
		// The map lives in a folder named after the site inside offline, e.g.
		// ".../61010/offline/61010/map/map.lvjpg", next to getOfflinePackage's archive.
		sb.append("resource/").append(getProvinceid(site_id)).append("/")
		.append(getCityid(site_id)).append("/")
		.append(site_id).append("/")
		.append("offline/")
		.append(site_id + "/map/")
		.append("map.lvjpg");
		
		return sb.toString();
	}
	
	/**
	 * Only a non-null, exactly five-character id is split; anything else, including null or an
	 * eight-character guide id passed directly, yields "0".
	 */
	public static String getProvinceid(String site_id) {
		// 五位的地区代码
		if(site_id != null && site_id.length() == 5) {
			// The first character is the province part: "61010" gives "6".
			return site_id.substring(0, 1);
		} else {
			return String.valueOf(0);
		}
	}
	
	/**
	 * Same length rule as getProvinceid, so the two always agree on whether an id is valid.
	 */
	public static String getCityid(String site_id) {
		// 五位的地区代码
		if(site_id != null && site_id.length() == 5) {
			// The first three characters, which include the province character: "61010" gives
			// "610", not "10".
			return site_id.substring(0, 3);
		} else {
			return String.valueOf(0);
		}
	}
	
	/**
	 * Takes an eight-character guide id and returns its leading five-character site id; "61010123"
	 * gives "61010". Any other length or null returns "0", which then makes getProvinceid and
	 * getCityid also return "0".
	 */
	public static String getSiteid(String id) {
		// 八位的导游编号，前五位为景区编号
		if(id != null && id.length() == 8) {
			return id.substring(0, 5);
		} else {
			return String.valueOf(0);
		}
	}
	
}
