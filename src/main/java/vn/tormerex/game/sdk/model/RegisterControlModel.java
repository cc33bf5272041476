package vn.tormerex.game.sdk.model;

/**
 * One field of a register form, as app info describes it, with the value the player typed.
 */
public class RegisterControlModel {

	private String name;
	private String label;
	/**
	 * Starts empty rather than null, so getData is never null unless setData(null) is called.
	 */
	private String data = "";
	/**
	 * These hold the ints from app info's is_require and is_encode_base64.
	 */
	private int isRequire;
	private int isEncodeBase64;

	public RegisterControlModel(String name, String label, int isRequire, int isEncodeBase64) {
		this.name = name;
		this.label = label;
		this.isRequire = isRequire;
		this.isEncodeBase64 = isEncodeBase64;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getIsRequire() {
		return isRequire;
	}

	public int getIsEncodeBase64() {
		return isEncodeBase64;
	}
}
