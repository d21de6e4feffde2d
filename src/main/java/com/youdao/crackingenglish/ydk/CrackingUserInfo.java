/*
 * A subclass of the bridge UserInfo model that adds no fields.
 */
package com.youdao.crackingenglish.ydk;

import com.youdao.jssdk.model.UserInfo;

public class CrackingUserInfo extends UserInfo {
}
