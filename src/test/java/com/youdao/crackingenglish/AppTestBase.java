package com.youdao.crackingenglish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.liulishuo.okdownload.OkDownload;
import com.youdao.crackingenglish.manager.LevelUnitManager;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.logstats.db.DBHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubs.server.LocalServers;

/** Runs the real CrackingApplication under Robolectric against the local servers of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServers() {
        LocalServers.start();
    }

    /** A device starts the application once per process, with its singletons made afresh; here each test starts it again in this JVM. */
    @After
    public void forgetSingletons() throws Exception {
        forget(OkDownload.class, "singleton");
        forget(User.class, "sInstance");
        forget(EventBus.class, "defaultInstance");
        DBHelper.closeHelper();
        Glide.tearDown();
        // the user's plan, stats and authorities kept in memory: none yet (-1 for the numbers)
        for (Field f : LevelUnitManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? -1 : null);
            }
        }
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
