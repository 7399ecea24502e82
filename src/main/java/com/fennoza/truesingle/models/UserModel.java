/*
 * Plain holder for one user record: a private String field per attribute, with getters and
 * setters. Every field stays null until its setter is called. Values that look numeric, such as
 * age, distance and height, are kept as text, so callers parse them if they need numbers.
 * firebaseId, prefrances, deviceToken and zonal have setters but no getters, so code outside this
 * class can set them but cannot read them back.
 */
package com.fennoza.truesingle.models;

// one user, as the API server describes it
public class UserModel {

    /**
     * All twenty fields are Strings and are stored as given. For example, distance holds whatever
     * text was set and is never computed here.
     */
    private String id, firstName, emailId, address, gender, firebaseId, image, height, bodyType, intrest, prefrances, aboutYou, deviceToken, lookingFor, zonal, dob, video, age, distance, match;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getIntrest() {
        return intrest;
    }

    public void setIntrest(String intrest) {
        this.intrest = intrest;
    }

    public void setPrefrances(String prefrances) {
        this.prefrances = prefrances;
    }

    public String getAboutYou() {
        return aboutYou;
    }

    public void setAboutYou(String aboutYou) {
        this.aboutYou = aboutYou;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public void setZonal(String zonal) {
        this.zonal = zonal;
    }

    /**
     * The birth date is kept as the text it was set with, and no date parsing happens in this
     * class.
     */
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Returned unchanged, so its unit and format are whatever the caller of setDistance supplied.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returned as set. No matching logic runs in this class.
     */
    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }
}
