/*
 * Read-only view of a social profile: each of its six fields has a getter and no setter.
 */
package com.ixrovex.android.model;

/**
 * The profile a social sign-in hands over for the facebook sign-up request.
 */
public class SocialMedia {

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String profilePicUrl;
    private String accessToken;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
