package com.youdao.crackingenglish.model.rank;

/**
 * One place of a study time ranking.
 */
public class StudyTimeRankItem {
}
