package com.youdao.crackingenglish.login;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.JobSupport;

import org.junit.After;

/** Sign-in tests: each starts the application afresh. */
public abstract class LoginTestBase extends AppTestBase {

    @After
    public void forgetApp() throws Exception {
        JobSupport.forgetDownloader();
    }
}
