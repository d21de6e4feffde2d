/*
 * Checks that the developer test list, opened with no one signed in, has one row per expected
 * exercise type. Tapping each row must open a screen titled with the row's text that hosts the
 * page view mapped to the type id at the start of that text. Each screen is closed through its
 * navigation button and run through the rest of its lifecycle before the next row is tapped.
 */
package com.youdao.crackingenglish.test;

import static com.youdao.crackingenglish.test.PageScreens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.youdao.crackingenglish.AppTestBase;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.crackingenglish.widget.exercise.page.ChoiceCommonPageView;
import com.youdao.crackingenglish.widget.exercise.page.FillInBlankPageView;
import com.youdao.crackingenglish.widget.exercise.page.ListenSentencesPageView;
import com.youdao.crackingenglish.widget.exercise.page.RepeatDialogPageView;
import com.youdao.crackingenglish.widget.exercise.page.RepeatSentencePageView;
import com.youdao.crackingenglish.widget.exercise.page.RepeatWordPageView;
import com.youdao.crackingenglish.widget.exercise.page.SortSentencePageView;
import com.youdao.crackingenglish.widget.exercise.page.TranslateDialogPageView;
import com.youdao.crackingenglish.widget.exercise.page.TranslateSentencePageView;
import com.youdao.crackingenglish.widget.exercise.page.UnknownPageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExercisePageTestListTest extends AppTestBase {

    @Test
    public void everyTestPageOpensInTheViewOfItsTypeWithoutSigningIn() {
        // Keys are the type ids that begin the row names, and several ids share one view class.
        // The map's size is the expected row count, and insertion order only keeps failures
        // readable.
        Map<String, Class<?>> views = new LinkedHashMap<>();
        views.put("0", RepeatWordPageView.class);
        views.put("1", UnknownPageView.class);
        views.put("2", RepeatSentencePageView.class);
        views.put("3", ListenSentencesPageView.class);
        views.put("4", ListenSentencesPageView.class);
        views.put("5", RepeatDialogPageView.class);
        views.put("10", ChoiceCommonPageView.class);
        views.put("11", FillInBlankPageView.class);
        views.put("12", FillInBlankPageView.class);
        views.put("13", TranslateDialogPageView.class);
        views.put("14", SortSentencePageView.class);
        views.put("15", ChoiceCommonPageView.class);
        views.put("16", TranslateSentencePageView.class);
        views.put("17", ChoiceCommonPageView.class);
        // Grants the microphone, storage and phone-state permissions and makes every sound report
        // 300 ms, so pages that play or record can open.
        PageScreens.device();
        assertFalse(User.getInstance().isLogin());

        ExercisePageTestListActivity list = PageScreens.openList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // A row added or removed on either side fails here before any screen is opened.
        assertEquals(views.size(), rows.getAdapter().getItemCount());
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            ActivityController<ExercisePageTestActivity> screen = PageScreens.tapRow(list, i);
            String name = ((TextView) rows.findViewHolderForAdapterPosition(i).itemView).getText().toString();
            assertEquals(name, ((TextView) screen.get().findViewById(R.id.title_view)).getText().toString());
            // The first word of the row name is the key, so a row whose id is missing from the map
            // looks up null and fails against the page's class.
            assertEquals(name, views.get(name.split(" ")[0]), page(screen.get()).getClass());
            screen.get().findViewById(R.id.toolbar_navigation).performClick();
            assertTrue(screen.get().isFinishing());
            // Finishing only marks the activity, so the controller drives it through pause, stop
            // and destroy before the next row opens its own screen.
            screen.pause().stop().destroy();
        }
    }
}
