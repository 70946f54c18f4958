package dalnetia.v2.client.groupware;

/**
 * JSON reply of the groupware sign-in, read by Gson: whether it succeeded, the session cookie,
 * the user's language and the mail key.
 */
public class LoginGwResponse {

    private boolean success;
    private String cookie;
    private String lang;
    private String hmail_key;

    public boolean isSuccess() {
        return success;
    }

    public String getCookie() {
        return cookie;
    }

    public String getLang() {
        return lang;
    }

    public String getHmail_key() {
        return hmail_key;
    }
}
