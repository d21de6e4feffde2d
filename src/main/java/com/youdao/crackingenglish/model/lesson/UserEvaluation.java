package com.youdao.crackingenglish.model.lesson;

import java.util.List;

/**
 * One round of the placement evaluation. When isEnd is set the evaluation is over, level is the
 * level it placed the user at, and pages may be absent.
 */
public class UserEvaluation {
    private boolean isEnd;
    private int level;
    private int round;
    private List<ExercisePage> pages;

    public boolean isEnd() {
        return isEnd;
    }

    public int getLevel() {
        return level;
    }

    public int getRound() {
        return round;
    }

    public List<ExercisePage> getPages() {
        return pages;
    }
}
