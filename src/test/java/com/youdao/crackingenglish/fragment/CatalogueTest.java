/*
 * Checks the catalogue dialog that the home screen opens. Learners are set up through Home, rows
 * are found in the dialog's RecyclerView by their exact text, a level counts as locked when its
 * lock icon is visible, and a unit's state is read from its text color compared with the catalogue
 * color resources. The first test covers a level 1 learner: which levels are locked, the purchase
 * dialog for locked entries, and switching to an open unit; a level 2 learner then sees the
 * opposite locks. The second test opens the level 1 test unit through CatalogueUnitClickListener,
 * checks its card and the intent it starts, then records a failed attempt on the server and
 * reloads the result.
 */
package com.youdao.crackingenglish.fragment;

import static com.youdao.crackingenglish.fragment.Home.card;
import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.fragment;
import static com.youdao.crackingenglish.fragment.Home.text;
import static com.youdao.crackingenglish.fragment.Home.view;
import static com.youdao.crackingenglish.fragment.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ExerciseActivity;
import com.youdao.crackingenglish.activity.WebActivity;
import com.youdao.crackingenglish.model.lesson.ExercisePage;
import com.youdao.crackingenglish.model.event.ExerciseUpdateEvent;
import com.youdao.crackingenglish.model.lesson.LevelEvaluation;
import com.youdao.crackingenglish.model.unit.LevelUnit;
import com.youdao.crackingenglish.network.api.ContentApiService;
import com.youdao.crackingenglish.network.core.ApiServiceProviders;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class CatalogueTest extends HomeTestBase {

    /**
     * Title of the purchase dialog that locked units and levels show; Home.dialog looks dialogs up
     * by this title.
     */
    private static final String LOCKED = "课程未解锁";

    @Test
    public void catalogueMarksTheLearnersUnitOpensItAndKeepsTheRestLockedWithoutAPurchase() {
        // a learner who has just finished unit 1 and come back to the home screen
        Home.learner("13920000001", 1);
        MainActivity main = Home.open();
        // Unit 1's four exercises are scored after the home screen is open; the sticky
        // ExerciseUpdateEvent is then posted so the open screen reloads, and being sticky it also
        // reaches a subscriber that registers later.
        for (String exercise : new String[]{"1001", "1002", "1003", "1004"}) {
            Home.score(exercise, 90, 60);
        }
        EventBus.getDefault().postSticky(new ExerciseUpdateEvent());
        Home.waitLoaded(main);
        RecyclerView list = open(main);
        // Row texts join the number and the name with two spaces, and row compares them exactly.
        assertFalse(locked(row(list, "Level 1  Level 1")));
        assertTrue(locked(row(list, "Level 2  Level 2")));
        assertTrue(locked(row(list, "Level 3  Level 3（即将上线）")));
        // Tapping the open level lists its units: the disable color marks unit 1 and the level
        // test, and the normal color marks unit 2.
        click(row(list, "Level 1  Level 1"));
        assertEquals(color(main, R.color.catalog_text_disable), color(row(list, "Unit 1  问候")));
        assertEquals(color(main, R.color.catalog_text_normal), color(row(list, "Unit 2  日常")));
        assertEquals(color(main, R.color.catalog_text_disable), color(row(list, "Level test  等级测试")));

        // a locked unit asks for the purchase; its confirm opens the plan page (no target level yet)
        click(row(list, "Unit 1  问候"));
        assertNotNull(Home.dialog(LOCKED));
        // Drains earlier starts so that the next call returns the intent started by the confirm
        // button.
        Home.started(main);
        click(Home.dialog(LOCKED).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("file:///android_asset/html/plan.html", Home.started(main).getStringExtra(WebActivity.Companion.getPARAMS_URL()));
        // The confirm also closes the catalogue, which is why it is opened again below.
        assertFalse(fragment(main).getCatalogueDialog().isShowing());

        // a locked level asks for the purchase as well
        list = open(main);
        click(row(list, "Level 2  Level 2"));
        assertNotNull(Home.dialog(LOCKED));
        // The negative button declines the purchase for the locked level.
        click(Home.dialog(LOCKED).getButton(DialogInterface.BUTTON_NEGATIVE));

        // the open unit loads its lessons and becomes the marked one
        click(row(list, "Level 1  Level 1"));
        click(row(list, "Unit 2  日常"));
        // Choosing unit 2 changes the header first; the cards are waited for before the lesson
        // name is read.
        waitFor(() -> "Level 1 - Unit 2".equals(text(main, R.id.unit_name)));
        Home.waitLoaded(main);
        assertEquals("日常生活", text(card(main, 0), R.id.lesson_name));
        // Reopened after loading, the catalogue marks unit 2 with the selected color.
        list = open(main);
        click(row(list, "Level 1  Level 1"));
        assertEquals(color(main, R.color.catalog_text_selected), color(row(list, "Unit 2  日常")));

        // A learner placed at level 2 sees level 1 locked and level 2 open, with its unit 1
        // selected and unit 2 disabled.
        Home.learner("13920000002", 2);
        MainActivity second = Home.open();
        list = open(second);
        assertTrue(locked(row(list, "Level 1  Level 1")));
        assertFalse(locked(row(list, "Level 2  Level 2")));
        click(row(list, "Level 2  Level 2"));
        assertEquals(color(second, R.color.catalog_text_selected), color(row(list, "Unit 1  车站")));
        assertEquals(color(second, R.color.catalog_text_disable), color(row(list, "Unit 2  旅行")));
    }

    @Test
    public void aLevelTestUnitLoadsItsResultAndItsCardStartsTheTest() {
        Home.learner("13920000003", 2);
        MainActivity main = Home.open();
        MainFragment home = fragment(main);
        // Calls the click listener directly with the unit from findUnit(1, 3) and an empty
        // LevelUnit; the header wait below shows this is the level 1 level test.
        new CatalogueUnitClickListener(home).onUnitClick(view(main, R.id.catalogue), home.findUnit(1, 3), new LevelUnit());
        waitFor(() -> "Level 1 - Level Test".equals(text(main, R.id.unit_name)));
        Home.waitLoaded(main);
        View card = card(main, 0);
        assertEquals("参加测试，升级Level", text(card, R.id.lesson_name));
        assertEquals("等级测试", text(Home.row(card, 0), R.id.type));
        // Drains earlier starts so the tap's intent is the one returned next; the level extra
        // defaults to 0, so reading 1 shows the extra was set.
        Home.started(main);
        click(Home.row(card, 0));
        Intent test = Home.started(main);
        assertEquals(ExerciseActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra(ExerciseActivity.Companion.getPARAMS_LEVEL(), 0));

        // after a failed attempt the card shows the result from the server
        ContentApiService api = ApiServiceProviders.INSTANCE.of().get(ContentApiService.class);
        // Fetches the level 1 test's pages through the unsigned service, then sends a score of 0
        // for every page through the signed one, making a failed attempt exactly as Home.place
        // fails a round.
        LevelEvaluation t = api.listLevelEvaluation(1).blockingFirst().levelEvaluation;
        JsonObject scores = new JsonObject();
        for (ExercisePage p : t.getPages()) {
            scores.addProperty(p.getPageId(), 0);
        }
        ApiServiceProviders.INSTANCE.ofSign().get(ContentApiService.class).levelEvaluationScore(t.getId(), 1, scores.toString(), "{}").blockingFirst();
        // The fragment reloads the level 1 result, and the card is polled until it shows the fail.
        home.getLevelEvaluationResult(1);
        waitFor(() -> text(card(main, 0), R.id.unit_test_hint_title).startsWith("测试未通过，不能进阶Level 2"));
        assertEquals("重新测试", text(Home.row(card(main, 0), 0), R.id.type));
    }

    /**
     * Taps the catalogue button and waits until the dialog's list has at least three rows, the
     * three level rows the first test checks.
     */
    private static RecyclerView open(MainActivity main) {
        click(view(main, R.id.catalogue));
        Dialog d = fragment(main).getCatalogueDialog();
        RecyclerView list = d.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() >= 3);
        return list;
    }

    /**
     * Polls until a visible child has a level or unit text equal to the given one; the level text
     * is tried first, and the one-element array carries the match out of the lambda. If nothing
     * matches, waitFor throws after 20 seconds instead of returning null.
     */
    private static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View c = list.getChildAt(i);
                TextView t = c.findViewById(R.id.level_text_view) != null ? c.findViewById(R.id.level_text_view) : c.findViewById(R.id.unit_text_view);
                if (t != null && text.contentEquals(t.getText())) {
                    found[0] = c;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * A level is locked when its lock icon is visible.
     */
    private static boolean locked(View level) {
        return level.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the current color of a unit row's text, for comparison with a resolved color resource.
     */
    private static int color(View unit) {
        return ((TextView) unit.findViewById(R.id.unit_text_view)).getCurrentTextColor();
    }

    /**
     * Resolves a color resource to the same int form as getCurrentTextColor, so the two can be
     * compared with assertEquals.
     */
    private static int color(MainActivity main, int res) {
        return ContextCompat.getColor(main, res);
    }
}
