/*
 * Login reply holder; id starts at 0, so callers that test getId() > 0 treat an unfilled reply as
 * a failed login.
 */
package dbw.jixi.newsclient.user;

/** 登录返回的用户信息 (filled by UserServiceImpl.getWebServicePullXmlStringUserUtil). */
public class UserUtil {
	private Integer id = 0;
	private String nickname;
	private String headportrait;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadportrait(String headportrait) {
		this.headportrait = headportrait;
	}
}
