/*
 * Holds a user's profile and sign-in data: name, email, birthday, gender and vehicle, plus a
 * password, Facebook token and Strava code that can only be set. stravaLinkStatus works out
 * whether the Strava account can be linked or unlinked from links found through the BaseDomain
 * getLink lookup.
 */
package com.valberex.architecture.component.user.repository.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

public class User extends BaseDomain {

    private String name;
    private String email;
    private String password;
    private String facebookToken;
    private long birthday;
    private String stravaCode;
    private Gender gender;
    private UserVehicle vehicle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserVehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(UserVehicle vehicle) {
        this.vehicle = vehicle;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public enum Gender {
        male, female
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public void setStravaCode(String stravaCode) {
        this.stravaCode = stravaCode;
    }

    public enum ThirdPartyAccountLinkStatus {
        CAN_LINK, CAN_UNLINK, UNLINK_DISABLED
    }

    /**
     * A connect_strava link takes precedence, so the result is CAN_LINK when both links are
     * present. With only unlink_strava the result is CAN_UNLINK, and with neither it is
     * UNLINK_DISABLED.
     */
    public ThirdPartyAccountLinkStatus stravaLinkStatus() {
        boolean canLink = getLink("connect_strava") != null;
        boolean canUnlink = getLink("unlink_strava") != null;
        return canLink ? ThirdPartyAccountLinkStatus.CAN_LINK
                : (canUnlink ? ThirdPartyAccountLinkStatus.CAN_UNLINK : ThirdPartyAccountLinkStatus.UNLINK_DISABLED);
    }
}
