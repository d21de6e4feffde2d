/*
 * Adds a LevelEvaluationResult to the fields it inherits from UserLessonExercises, so one object
 * carries the exercises and the evaluation outcome.
 */
package com.youdao.crackingenglish.model.lesson;

public class LevelEvaluationWrapper extends UserLessonExercises {
    private LevelEvaluationResult levelEvaluationResult;

    public LevelEvaluationResult getLevelEvaluationResult() {
        return levelEvaluationResult;
    }

    public void setLevelEvaluationResult(LevelEvaluationResult levelEvaluationResult) {
        this.levelEvaluationResult = levelEvaluationResult;
    }
}
