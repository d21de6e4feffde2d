/*
 * Checks how a tap on an exercise row of a home lesson card behaves. The first row of the open
 * lesson starts ExerciseActivity. A row that follows an exercise without enough stars only shows a
 * toast. A row of a locked lesson opens the lesson-locked dialog. After a score of 85 on exercise
 * 1001, that row shows three stars and the next row opens. startedExercise taps a row and returns
 * the exercise id carried by the started intent.
 */
package com.youdao.crackingenglish.fragment;

import static com.youdao.crackingenglish.fragment.Home.card;
import static com.youdao.crackingenglish.fragment.Home.click;
import static com.youdao.crackingenglish.fragment.Home.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.youdao.crackingenglish.MainActivity;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ExerciseActivity;
import com.youdao.crackingenglish.model.lesson.UserExercise;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LessonCardsTest extends HomeTestBase {

    @Test
    public void rowsShowTheirStateAndScoreAndOnlyOpenRowsStartTheExercise() {
        Home.learner("13930000001", 1);
        MainActivity main = Home.open();
        View card = card(main, 0);
        assertEquals("1001", startedExercise(main, row(card, 0)));
        // a locked row of an open lesson
        Home.started(main);
        click(row(card, 1));
        assertEquals("做到3颗星后，才能做下一个练习", ShadowToast.getTextOfLatestToast());
        assertNull(Home.started(main));
        // a row of a locked lesson, without a purchase
        click(row(card(main, 1), 0));
        assertNotNull(Home.dialog("课程未解锁"));
        assertNull(Home.started(main));

        Home.learner("13930000002", 1);
        // A score of 85 on exercise 1001 is expected to give three stars, which is what the
        // locked-row toast asks for, so row 1 opens too.
        Home.score("1001", 85, 60);
        main = Home.open();
        card = card(main, 0);
        assertEquals(3, stars(row(card, 0)));
        assertEquals(0, stars(row(card, 1)));
        assertEquals("1001", startedExercise(main, row(card, 0)));
        assertEquals("1002", startedExercise(main, row(card, 1)));
    }

    private static int stars(View row) {
        // The star count is the rating bar's progress.
        return ((RatingBar) row.findViewById(R.id.ratingBar)).getProgress();
    }

    private static String startedExercise(MainActivity main, View row) {
        // The result is discarded so that the call after the click returns the intent that this
        // tap produced.
        Home.started(main);
        click(row);
        Intent i = Home.started(main);
        assertEquals(ExerciseActivity.class.getName(), i.getComponent().getClassName());
        // The exercise travels as a parcelable extra, under the key that ExerciseActivity's
        // companion supplies.
        UserExercise e = i.getParcelableExtra(ExerciseActivity.Companion.getPARAMS_USER_EXERCISE());
        return e.getExerciseId();
    }
}
