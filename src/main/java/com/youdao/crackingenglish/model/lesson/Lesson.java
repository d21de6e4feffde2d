package com.youdao.crackingenglish.model.lesson;

/**
 * A lesson of a unit, as the lesson endpoint sends it.
 */
public class Lesson {
    private String lessonId;
    private int levelId;
    private int unitId;
    private String name;
    private String nameCHN;

    public String getLessonId() {
        return lessonId;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }

    public String getNameCHN() {
        return nameCHN;
    }
}
