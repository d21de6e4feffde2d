package com.youdao.crackingenglish.model.lesson;

/**
 * The user's test after its score was saved.
 */
public class UpdateTestScoreResponse {
}
