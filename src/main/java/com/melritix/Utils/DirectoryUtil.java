/*
 * Builds file-system paths for the app's database, download, temp, photo and resource folders, all
 * rooted at MyApplication.AppPath. The constructor copies AppPath into the static ROOT, and a
 * single instance is made on the first getInstance call. The static path methods read ROOT
 * directly, so before that call they return paths starting with "null". checkOrReset creates the
 * top-level folders. Among the path methods, only getPicZipDir and getDirUserPhotoPath create a
 * folder; the rest just build strings.
 */
package com.melritix.Utils;

import android.content.Context;

import com.melritix.application.MyApplication;

import java.io.File;

public class DirectoryUtil {

	/**
	 * Public and assigned by getInstance on first use.
	 */
	public static DirectoryUtil directory = null;

	private FileHelper fileHelper;
	/**
	 * Static but set in the instance constructor, so it holds the AppPath value read when the
	 * instance was built. Later changes to AppPath do not reach these path methods, while
	 * checkOrReset reads AppPath directly.
	 */
	private static String ROOT;
	public static final String PHOTOFORM=".jpg";
	public static final String DOWN_LOAD = "/download/";
	public static final String TEMP_PATH = "/temp/";
	public static final String DB_PATH = "/database/";
	public static final String TXTFORM = ".txt";
	public static final String AUDIOFORM = ".mp3";
	public static final String PICFORM = ".lvjpg";
	public static final String VIDEOFORM = ".mp4";
	public static final String RES_PATH="/resource/";
	public static final String PHOTO_PATH="/photo/";
	

	private DirectoryUtil(Context context) {
		fileHelper = new FileHelper(context);
		ROOT =MyApplication.AppPath;
	}

	public static DirectoryUtil getInstance(Context context) {
		// Once the instance exists, the context passed on later calls is ignored.
		if (directory == null) {
			directory = new DirectoryUtil(context);
		}
		return directory;
	}

	public boolean checkOrReset() {
		try {
			// If no SD card is reported, no folder is made and false is returned; any exception
			// from fileHelper is also swallowed into false.
			boolean sdexist = fileHelper.hasSD();
			if (sdexist) {
				// Uses AppPath itself rather than ROOT.
				fileHelper.createSDDirectory(MyApplication.AppPath+DB_PATH);
				fileHelper.createSDDirectory(MyApplication.AppPath+RES_PATH);
				fileHelper.createSDDirectory(MyApplication.AppPath+TEMP_PATH);
				fileHelper.createSDDirectory(MyApplication.AppPath+PHOTO_PATH);
				fileHelper.createSDDirectory(MyApplication.AppPath+DOWN_LOAD);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	
	public String getPicZipDir(){
		// TEMP_PATH ends with a slash and the appended part starts with one, giving ROOT +
		// "/temp//piczip/".
		StringBuffer path = new StringBuffer(ROOT+TEMP_PATH);
		path.append("/piczip/");

		File file = new File(path.toString());
		// mkdirs creates any missing parents, and its result is ignored, so the path is returned
		// even if creation fails.
		file.mkdirs();
		return path.toString();
	}
	
	
	public String getDirDatabase(){
		StringBuffer path = new StringBuffer(ROOT +DB_PATH);
		return path.toString();
	}
	
	public String getDirDownload(){
		StringBuffer path = new StringBuffer(ROOT +DOWN_LOAD);
		return path.toString();
	}
	
	public String getDirResource(){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		return path.toString();
	}
	
	
	/**
	 * 获取站点logo图片路径
	 * @param site_id 站点ＩＤ
	 * @return
	 */
	public String getDirSitePic(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/logo.lvjpg");

		return path.toString();
	}
	
	//获取站点图片路径（lvpng）
	public String getDirSitePicLVPNG(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/site.lvpng");

		return path.toString();
	}
	
	//获取站点图片路径（lvjpg）
	public String getDirSitePicLVJPG(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/site.lvjpg");

		return path.toString();
	}
	
	public String getDirGuidePic(String guide_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		// Guide images sit under the site folder derived from the guide id by getSiteid.
		path.append(getSiteid(guide_id));
		path.append("/guide/");
		path.append(guide_id);
		path.append("/logo.lvjpg");

		return path.toString();
	}
	
	public String getDirGuidePicLVJPG(String guide_id,String name){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(getSiteid(guide_id));
		path.append("/guide/pic/");
		path.append(name+".lvjpg");

		return path.toString();
	}
	
	public String getDirSiteConfig(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/site.conf");
		return path.toString();
	}

	public String getDirSiteAroundTxt(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/around/around.txt");
		return path.toString();
	}
	
	public String getDirSiteAroundPic(String site_id ,String name){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/around/pic/");
		path.append(name+PICFORM);

		return path.toString();
	}
	
	
	public String getDirSiteAroundPics(String site_id ,String name){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/around/pics/");
		path.append(name+PICFORM);

		return path.toString();
	}
	
	
	
	public String getDirSiteGuideTxt(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/guide/guide.txt");
		return path.toString();
	}
	
	
	/**
	 * Description :
	 * @param guide_id 长度为8时取前五位作为站点ID
	 * @return
	 */
	public String getDirGuide(String  guide_id){
		// For guide_id "12345678" this gives ROOT + "/resource/12345/mp3/12345678/12345678.mp3".
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(getSiteid(guide_id));
		path.append("/mp3/");
		path.append(guide_id);
		path.append("/");
		path.append(guide_id + AUDIOFORM);
		return path.toString();
	}
	

	public String getDirScenic(String  jqid){
		// Same layout as getDirGuide, but jqid itself is the site folder: "a" gives ROOT +
		// "/resource/a/mp3/a/a.mp3".
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(jqid);
		path.append("/mp3/");
		path.append(jqid);
		path.append("/");
		path.append(jqid + AUDIOFORM);
		return path.toString();
	}
	public String getDirAudio(String  jqid){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(jqid);
		path.append("/mp3/");
		return path.toString();
	}
	
	public String getDirGuideMultimedia(String guide_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(getSiteid(guide_id));
		path.append("/guide/");
		path.append(guide_id);
		path.append("/multimedia.txt");
		return path.toString();
	}
	
	
	public String getDirSiteMap(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/map.txt");
		
		return path.toString();
	}
	
	
	/**
	 * Being static, it reads ROOT without an instance, but ROOT is set only once getInstance has
	 * run.
	 */
	public static String getDirSiteMapPic(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/");
		path.append("map.lvjpg");
		
		return path.toString();
	}
	
	
	public static String getDirSiteResource(String jqid){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		// A slash is added before jqid, giving ROOT + "/resource//" + jqid.
		path.append("/"+jqid);
		return path.toString();
	}
	
	
	public String getDirSiteMapBusinessTxt(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/business/business.txt");
		
		return path.toString();
	}
	
	public String getDirSiteMapBusinessPic(String site_id,String name){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/business/pic/");
		path.append(name+PICFORM);
		
		return path.toString();
	}
	
	public String getDirSiteMapToiletTxt(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/toilet/toilet.txt");
		
		return path.toString();
	}
	
	
	public String getDirSiteMapOtherTxt(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/other/other.txt");
		
		return path.toString();
	}
	
	public String getDirSiteMapOtherPic(String site_id,String name){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/other/pic/");
		path.append(name+PICFORM);
		
		return path.toString();
	}
	
	
	
	
	
	public String getDirSiteMapLineTxt(String site_id){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/line/line.txt");
		
		return path.toString();
	}
	
	public String getDirSiteMapLinePic(String site_id,String name){
		StringBuffer path = new StringBuffer(ROOT+RES_PATH);
		path.append(site_id);
		path.append("/map/line/pic/");
		// Route line images use the .lvpng extension rather than PICFORM.
		path.append(name+".lvpng");
		
		return path.toString();
	}
	
	
	

	
	
	
	public String getDirTemp(String  name){
		StringBuffer path = new StringBuffer(ROOT +TEMP_PATH);
		// TEMP_PATH already ends with a slash, so "x" gives ROOT + "/temp//x".
		path.append("/"+name);
		
		return path.toString();
	}
	
	
	public String getDirTemp(){
		StringBuffer path = new StringBuffer(ROOT +TEMP_PATH);
		
		return path.toString();
	}
	
	
	
	
	private String getSiteid(String guide_id ) {
		// Only an 8-character id yields a site id, its first five characters, so "12345678"
		// becomes "12345". Null or any other length gives "0", which puts those guide paths under
		// a resource folder named 0.
		if(guide_id != null && guide_id.length()==8){
			return guide_id.substring(0,5);
		}else{
			return String.valueOf(0);
		}
	}
	
	
	/*
	 * 用户照片路径，目录不存在时先创建
	 */
	public String getDirUserPhotoPath(String name){
		StringBuffer path = new StringBuffer(ROOT+PHOTO_PATH);
		File file=new File(path.toString());
		// mkdir makes only the photo folder, not a missing ROOT, and its result is not checked.
		if (!file.exists()){
			file.mkdir();
		}
		path.append(name+PHOTOFORM);
		return path.toString();
	}
	
	/*
	 * 用户照片路径（文件名自带后缀）
	 */
	public String getDirUserPhotoPathWithSuffix(String pic){
		// Unlike getDirUserPhotoPath, no folder is created and no extension is added.
		StringBuffer path = new StringBuffer(ROOT+PHOTO_PATH);
		path.append(pic);
		return path.toString();
	}
	
	


	
	
}
