/*
 * String keys naming user profile fields. They cover identity (name, id, description),
 * registration and login times, photo and phone, and personal details such as gender, interests,
 * birthday, job, degree and school.
 */
package com.youdao.crackingenglish.common.constant;

public class LoginConsts {

    public final static String USER_NAME = "username";
    public final static String USER_ID = "userId";
    public final static String DESCRIPTION = "description";
    public final static String REGISTER_TIME = "registerTime";
    public final static String LOGIN_TIME = "loginTime";
    public final static String PHOTO = "photo";
    public final static String PHONE = "phone";
    public final static String GENDER = "gender";
    public final static String INTERESTS = "interests";
    public final static String BIRTHDAY = "birthDay";
    public final static String JOB = "job";
    public final static String DEGREE = "degree";
    public final static String SCHOOL = "school";

}
