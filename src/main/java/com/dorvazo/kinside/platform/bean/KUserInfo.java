/*
 * Immutable holder for six strings describing the logged-in user, set once in the constructor and
 * read through getters with no checks, so any may be null. It reaches the game through
 * KLoginCallback.onSuccess, where GameActivity reads only getUserID.
 */
package com.dorvazo.kinside.platform.bean;

/**
 * The logged-in user as the platform hands it to the game.
 */
public class KUserInfo {
	private String userID;
	private String userName;
	private String nickName;
	private String token;
	private String avatar;
	private String extra;

	public KUserInfo(String userID, String userName, String nickName, String token, String avatar, String extra) {
		this.userID = userID;
		this.userName = userName;
		this.nickName = nickName;
		this.token = token;
		this.avatar = avatar;
		this.extra = extra;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToken() {
		return token;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getExtra() {
		return extra;
	}
}
