/*
 * Holds the user's login input and, after a login, the session token, profile names, social login
 * data, the guest order count and the saved addresses. Because getCredentials checks the password
 * first, the password must be set to null before requests fall back to the session token. getName
 * joins the first and last name into a single display string.
 */
package com.telvinor.android.data;

import com.telvinor.android.repositories.addresses.model.UserAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The account of the user: login input, and after a login the session token and the profile. */
public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable by Java serialization after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userName;
    /**
     * In getCredentials only null counts as having no password; an empty string still takes
     * precedence over the token.
     */
    private String password;
    private String token;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Kept separately from token, so setting or clearing one does not change the other.
     */
    private boolean loggedIn;
    private int socialType;
    private String socialToken;
    private String oldOrders;
    /**
     * Starts empty rather than null, so the addresses can be iterated before any are set.
     */
    private List<UserAddress> addresses = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    /** What a request authenticates with: the password while one is set, else the session token. */
    public String getCredentials() { return password != null ? password : token; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getName() {
        // A missing part becomes "" and the result is trimmed. A first name with no last name
        // gives just the first name, without a trailing space. With both names missing, the single
        // space is trimmed to "".
        String name = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
        return name.trim();
    }

    public boolean isLoggedIn() { return loggedIn; }
    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }
    /** 0 e-mail and password, 1 Facebook. */
    public int getSocialType() { return socialType; }
    public void setSocialType(int socialType) { this.socialType = socialType; }
    public String getSocialToken() { return socialToken; }
    public void setSocialToken(String socialToken) { this.socialToken = socialToken; }
    /** Number of guest orders that can be imported, as text. */
    public String getOldOrders() { return oldOrders; }
    public void setOldOrders(String oldOrders) { this.oldOrders = oldOrders; }
    public List<UserAddress> getAddresses() { return addresses; }
    public void setAddresses(List<UserAddress> addresses) { this.addresses = addresses; }
}
