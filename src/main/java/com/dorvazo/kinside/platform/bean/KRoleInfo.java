/*
 * Immutable holder for a role's server name, id, display name and rank, set once in the
 * constructor. GameActivity builds one to pass to enterGame. Nothing checks the values, so the
 * strings may be null and the rank may be any int.
 */
package com.dorvazo.kinside.platform.bean;

/**
 * The game role that the player has entered the game with.
 */
public class KRoleInfo {
	private String server_name;
	private String role_ID;
	private String role_name;
	private int role_rank;

	public KRoleInfo(String server_name, String role_ID, String role_name, int role_rank) {
		this.server_name = server_name;
		this.role_ID = role_ID;
		this.role_name = role_name;
		this.role_rank = role_rank;
	}

	public String getServer_name() {
		return server_name;
	}

	public String getRole_ID() {
		return role_ID;
	}

	public String getRole_name() {
		return role_name;
	}

	public int getRole_rank() {
		return role_rank;
	}
}
