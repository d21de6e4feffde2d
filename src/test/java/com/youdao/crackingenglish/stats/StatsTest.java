package com.youdao.crackingenglish.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.common.Stats;
import com.youdao.crackingenglish.common.router.WebRouter;
import com.youdao.crackingenglish.web.BridgePage;
import com.youdao.logstats.db.DBHelper;
import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubs.server.LocalServers;

/** Usage statistics: stored in the tracker's database, uploaded in batches to the log server. */
public class StatsTest extends AppTestBase {

    private final String mark = UUID.randomUUID().toString();

    /** The code leaves the log server's URL empty: the test sets it to the local log server, keeping the device parameters. */
    @Before
    public void useLocalLogServer() {
        Map<String, Server> servers = YDLogTracker.getLogConfig().getServers();
        Server server = new Server("http://api.example/oral/log");
        server.setParams(servers.get("com.youdao.logstats.default_server").getParams());
        servers.put("com.youdao.logstats.default_server", server);
    }

    @After
    public void tearDown() {
        LocalServers.setLogDown(false);
    }

    /** The batches the log server took that hold events of this test: "query\nbody". */
    private String batchWithMark() {
        for (String batch : LocalServers.logBatches()) {
            if (batch.contains(mark)) {
                return batch;
            }
        }
        return null;
    }

    private int rows(String table) {
        try (Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select count(*) from " + table + " where logContent like ?", new String[]{"%" + mark + "%"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The page's logs go through the bridge into the store, and up together on the next upload. */
    @Test
    public void pageEventsAreStoredThenUploadedTogether() {
        WebRouter.INSTANCE.openTest(RuntimeEnvironment.getApplication());
        BridgePage page = BridgePage.openStarted();
        assertEquals(1000, BridgePage.code(page.call("rLog", "{\"action\":\"open_level\",\"mark\":\"" + mark + "\"}")));
        assertEquals(1000, BridgePage.code(page.call("rLog", "{\"action\":\"start_test\",\"mark\":\"" + mark + "\"}")));
        assertEquals(2, rows("log"));
        assertNull(batchWithMark());

        Stats.force();
        idleUntil(() -> batchWithMark() != null);
        String[] batch = batchWithMark().split("\n", 2);
        assertTrue(batch[0], batch[0].contains("category=android"));
        JsonArray events = new JsonParser().parse(batch[1]).getAsJsonArray();
        StringBuilder actions = new StringBuilder();
        for (JsonElement e : events) {
            if (e.toString().contains(mark)) {
                actions.append(e.getAsJsonObject().get("action").getAsString()).append(' ');
            }
        }
        assertEquals("open_level start_test ", actions.toString());
        assertEquals(0, rows("log"));
    }

    /** Fifty stored events make a full batch, sent without waiting for the upload interval. */
    @Test
    public void fiftyEventsGoUpWithoutWaiting() {
        for (int i = 0; i < 50; i++) {
            Stats.buildAction("tap").put("mark", mark).put("n", i).send();
        }
        idleUntil(() -> {
            int n = 0;
            for (String batch : LocalServers.logBatches()) {
                JsonArray events = new JsonParser().parse(batch.split("\n", 2)[1]).getAsJsonArray();
                assertTrue(events.size() <= 50);
                for (JsonElement e : events) {
                    n += e.toString().contains(mark) ? 1 : 0;
                }
            }
            return n == 50;
        });
    }

    /** A batch the log server refuses is kept and sent again on the next upload. */
    @Test
    public void refusedBatchIsKeptAndSentAgain() {
        LocalServers.setLogDown(true);
        Stats.doOtherStatistics("dns_fail", mark);
        Stats.force();
        idleUntil(() -> rows("failedLog") == 1);
        assertNull(batchWithMark());

        LocalServers.setLogDown(false);
        Stats.force();
        idleUntil(() -> batchWithMark() != null);
        assertTrue(batchWithMark().contains("\"other\":\"dns_fail\""));
        assertEquals(0, rows("failedLog"));
    }

    /** In a locale that writes other digits (Persian), a refused batch is kept and sent again all the same. */
    @Test
    public void refusedBatchIsSentAgainInAPersianLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            refusedBatchIsKeptAndSentAgain();
        } finally {
            Locale.setDefault(before);
        }
    }
}
