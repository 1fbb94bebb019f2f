/*
 * Holds one login outcome: the raw backend response, a logged-in flag, and the tab list and
 * default tab taken from that response.
 */
package app.event;

import com.obbevel.mygold.service.UsersServiceBackend;

import java.util.List;

public class LoginState {
    final public UsersServiceBackend.LoginResponse response;
    public boolean loggedIn;
    public List<String> tabs;
    public String defaultTab;
    /**
     * The logged-in user's game account, when the login carried one.
     */
    public User user;

    public LoginState(boolean loggedIn, UsersServiceBackend.LoginResponse loginResponse) {
        this.response = loginResponse;
        this.loggedIn = loggedIn;
        // With a null response, tabs and defaultTab stay null; the constructor never sets user, so
        // hasUser is false until a caller assigns it.
        if (loginResponse != null) {
            this.tabs = loginResponse.tabs;
            this.defaultTab = loginResponse.defaultTab;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean hasUser() {
        return user != null;
    }

    public static class User {
        public String cmGameAccount;
    }
}
