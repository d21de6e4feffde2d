package com.youdao.crackingenglish.model.lesson;

import java.util.List;

/**
 * A lesson with its exercises in order. Both stay null until set or parsed.
 */
public class UserLessonExercises {
    private UserLesson userLesson;
    private List<UserExercise> userExercises;

    public UserLesson getUserLesson() {
        return userLesson;
    }

    public void setUserLesson(UserLesson userLesson) {
        this.userLesson = userLesson;
    }

    public List<UserExercise> getUserExercises() {
        return userExercises;
    }

    public void setUserExercises(List<UserExercise> userExercises) {
        this.userExercises = userExercises;
    }
}
