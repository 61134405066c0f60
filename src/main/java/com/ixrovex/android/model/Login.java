/*
 * Carries the outcome of a login request (a success flag, token, message, a preLinkFile string,
 * newUser, the InviteMember user and three notification flags) and lets it pass between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order, because a Parcel holds only values, not names. newUser is in neither of them,
 * so a copy rebuilt from a Parcel always has an empty newUser.
 */
package com.ixrovex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

//This model class object is containing login related information
public class Login implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild Login objects and arrays; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<Login> CREATOR = new Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel in) {
            return new Login(in);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };
    /**
     * Strings start empty rather than null, so the getters on a fresh object return "" until
     * something is set.
     */
    private boolean isSuccess = false;
    private String token = "";
    private String message = "";
    private String preLinkFile = "";
    private String newUser = "";
    private InviteMember user;
    private boolean soundNotification = false, emailNotification = false, marketingNotification = false;

    /**
     * Creates an empty InviteMember so that getUser is not null on a new object.
     */
    public Login() {
        user = new InviteMember();
    }

    protected Login(Parcel in) {
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        isSuccess = in.readByte() != 0;
        token = in.readString();
        message = in.readString();
        preLinkFile = in.readString();
        soundNotification = in.readByte() != 0;
        emailNotification = in.readByte() != 0;
        marketingNotification = in.readByte() != 0;
        // The user comes last. It is read with InviteMember's class loader so the nested
        // Parcelable's class can be found, and a null user that was written out reads back as
        // null.
        user = in.readParcelable(InviteMember.class.getClassLoader());
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public InviteMember getUser() {
        return user;
    }

    public void setUser(InviteMember user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPreLinkFile() {
        return preLinkFile;
    }

    public void setPreLinkFile(String preLinkFile) {
        this.preLinkFile = preLinkFile;
    }

    public String getNewUser() {
        return newUser;
    }

    public void setNewUser(String newUser) {
        this.newUser = newUser;
    }

    public boolean isSoundNotification() {
        return soundNotification;
    }

    public void setSoundNotification(boolean soundNotification) {
        this.soundNotification = soundNotification;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public boolean isMarketingNotification() {
        return marketingNotification;
    }

    public void setMarketingNotification(boolean marketingNotification) {
        this.marketingNotification = marketingNotification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeString(token);
        dest.writeString(message);
        dest.writeString(preLinkFile);
        dest.writeByte((byte) (soundNotification ? 1 : 0));
        dest.writeByte((byte) (emailNotification ? 1 : 0));
        dest.writeByte((byte) (marketingNotification ? 1 : 0));
        dest.writeParcelable(user, flags);
    }
}
