/*
 * Serializable and stored under the user id as its xUtils @Id key. id, phone, token and ailvid
 * have getters only, so this class never changes them once filled. The profile fields below can be
 * edited through setters.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {

	@Id
	private String id;// 主键，用户id
	private String phone;// 手机号
	private String token;
	private String ailvid;
	private String imgUrl;// 头像
	private String nickName;// 昵称
	private String birthday;// 生日
	/**
	 * A string here, unlike the Integer gender in UserAccount.
	 */
	private String sex;// 性别
	private String area;// 地区
	private String sign;// 个性签名

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getToken() {
		return token;
	}

	public String getAilvid() {
		return ailvid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
