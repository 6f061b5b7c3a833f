package entities;

/**
 * The Exchange account kept in mailbox.json, filled by Gson from its keys.
 */
public class MailBox {
	private String ewsURL;
	private String login;
	private String password;
	private String domain;

	public String getEwsURL() {
		return ewsURL;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}
}
