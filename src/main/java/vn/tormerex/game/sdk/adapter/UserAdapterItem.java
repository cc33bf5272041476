/*
 * Holds one account row for UserAdapter: its database row id, email, optional access token, and a
 * flag marking the entry that opens more accounts.
 */
package vn.tormerex.game.sdk.adapter;

/**
 * Class luu thong tin ve account trong session
*/

public class UserAdapterItem {
	public String userAccessToken;
	public String userEmail;
	public boolean isMoreAccount;
	public String DBRowId;

	public UserAdapterItem(String DBRowId, String userEmail,
			String userAccessToken, boolean isMoreAccount) {
		this.DBRowId = DBRowId;
		this.userEmail = userEmail;
		this.userAccessToken = userAccessToken;
		this.isMoreAccount = isMoreAccount;
	}
}
