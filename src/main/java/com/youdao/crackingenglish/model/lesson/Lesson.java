package com.youdao.crackingenglish.model.lesson;

/**
 * A lesson of a unit, as the lesson endpoint sends it.
 */
public class Lesson {
}
