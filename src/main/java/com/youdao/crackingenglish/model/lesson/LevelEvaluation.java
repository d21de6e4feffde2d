/*
 * Plain data holder for a level evaluation: its id and the ExercisePage list that makes up its
 * pages.
 */
package com.youdao.crackingenglish.model.lesson;

import java.util.List;

public class LevelEvaluation {
    private long id;
    private List<ExercisePage> pages;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<ExercisePage> getPages() {
        return pages;
    }

    public void setPages(List<ExercisePage> pages) {
        this.pages = pages;
    }
}
