package com.youdao.crackingenglish.model.lesson;

/**
 * A lesson as the user sees it. status is UNKNOWN when the server leaves it out.
 */
public class UserLesson {
    private String lessonId;
    private String name;
    private String nameCHN;
    private LessonStatus status = LessonStatus.UNKNOWN;

    public String getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public String getNameCHN() {
        return nameCHN;
    }

    public LessonStatus getStatus() {
        return status;
    }
}
