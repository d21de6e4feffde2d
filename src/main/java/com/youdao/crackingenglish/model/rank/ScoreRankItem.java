package com.youdao.crackingenglish.model.rank;

/**
 * One place of the accumulated score ranking.
 */
public class ScoreRankItem {
}
