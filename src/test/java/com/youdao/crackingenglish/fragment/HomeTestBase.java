package com.youdao.crackingenglish.fragment;

import com.youdao.crackingenglish.AppTestBase;

import org.junit.After;

/** Home screen tests: each starts the application afresh and leaves the network on. */
public abstract class HomeTestBase extends AppTestBase {

    @After
    public void forgetApp() {
        Home.online();
    }
}
