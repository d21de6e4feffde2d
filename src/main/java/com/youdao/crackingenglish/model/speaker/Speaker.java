package com.youdao.crackingenglish.model.speaker;

/**
 * A voice that reads the exercises, as listed by the speaker endpoint.
 */
public class Speaker {
}
