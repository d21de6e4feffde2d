/*
 * Event object with one public boolean field, login, and no behaviour.
 */
package com.youdao.crackingenglish.login;

public class LoginEvent {
    public boolean login;
}
