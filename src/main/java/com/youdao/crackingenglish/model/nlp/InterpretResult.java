/*
 * Holds the parsed result of scoring a user's answer sentence: an analysis block, the standard
 * answer and the user's raw sentence. Each field name doubles as its Gson JSON key, which is why
 * the names are snake_case. The one exception is the diff field keyed "new", which is renamed
 * through SerializedName. The nested static classes mirror the JSON nesting: an overall analysis
 * holds divergence, semantic and grammar parts, each with its own score and weight. isOk, required
 * by IResponse, decides success only from whether the analysis block arrived.
 */
package com.youdao.crackingenglish.model.nlp;

import com.google.gson.annotations.SerializedName;
import com.youdao.crackingenglish.network.response.IResponse;

import java.util.List;

public class InterpretResult implements IResponse {

    /**
     * The only field isOk inspects, so a response with answers but no analysis still counts as
     * failed.
     */
    private AnalysisEntity analysis;
    /**
     * These names must match the JSON keys exactly, so renaming either field silently leaves it
     * null after parsing unless a SerializedName annotation is added.
     */
    private StandardAnswerEntity standard_answer;
    private UsrAnswerEntity usr_answer;

    public UsrAnswerEntity getUsr_answer() {
        return usr_answer;
    }

    public void setUsr_answer(UsrAnswerEntity usr_answer) {
        this.usr_answer = usr_answer;
    }

    public AnalysisEntity getAnalysis() {
        return analysis;
    }

    public void setAnalysis(AnalysisEntity analysis) {
        this.analysis = analysis;
    }

    public StandardAnswerEntity getStandard_answer() {
        return standard_answer;
    }

    public void setStandard_answer(StandardAnswerEntity standard_answer) {
        this.standard_answer = standard_answer;
    }

    @Override
    public boolean isOk() {
        // Only the top-level analysis is checked. Its divergence, semantic and grammar parts, and
        // both answer blocks, can still be null, so callers must null-check them separately.
        return analysis != null;
    }

    /**
     * Reference answer data as plain string lists. Either list is null rather than empty when its
     * key is missing from the JSON.
     */
    public static class StandardAnswerEntity {
        private List<String> words;

        public List<String> getWords() {
            return words;
        }

        public void setWords(List<String> words) {
            this.words = words;
        }

        /**
         * 标准句子
         */
        private List<String> sents;

        public List<String> getSents() {
            return sents;
        }

        public void setSents(List<String> sents) {
            this.sents = sents;
        }


    }

    /**
     * Carries the user's submitted sentence unchanged, as one string.
     */
    public static class UsrAnswerEntity {

        private String raw_sent;

        public String getRaw_sent() {
            return raw_sent;
        }

        public void setRaw_sent(String raw_sent) {
            this.raw_sent = raw_sent;
        }
    }


    /**
     * The overall score is stored exactly as received. Nothing here computes it from the
     * sub-scores and weights, so the four numbers are not kept consistent by this class.
     */
    public static class AnalysisEntity {
        //本次评分
        private int score;
        /**
         * Each sub-analysis is an independent object that may be absent, giving null here while
         * score stays at its default of 0.
         */
        private DivergenceAnalysisEntity divergence_analysis;
        private SemanticAnalysisEntity semantic_analysis;
        private GrammarAnalysisEntity grammar_analysis;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public DivergenceAnalysisEntity getDivergence_analysis() {
            return divergence_analysis;
        }

        public void setDivergence_analysis(DivergenceAnalysisEntity divergence_analysis) {
            this.divergence_analysis = divergence_analysis;
        }

        public SemanticAnalysisEntity getSemantic_analysis() {
            return semantic_analysis;
        }

        public void setSemantic_analysis(SemanticAnalysisEntity semantic_analysis) {
            this.semantic_analysis = semantic_analysis;
        }

        public GrammarAnalysisEntity getGrammar_analysis() {
            return grammar_analysis;
        }

        public void setGrammar_analysis(GrammarAnalysisEntity grammar_analysis) {
            this.grammar_analysis = grammar_analysis;
        }

        /**
         * Score and weight are raw doubles. No range is enforced, and nothing checks that the
         * three weights add up to any total.
         */
        public static class DivergenceAnalysisEntity {
            private double divergence_score;
            //评分占比
            private double divergence_weight;

            public double getDivergence_score() {
                return divergence_score;
            }

            public void setDivergence_score(double divergence_score) {
                this.divergence_score = divergence_score;
            }

            public double getDivergence_weight() {
                return divergence_weight;
            }

            public void setDivergence_weight(double divergence_weight) {
                this.divergence_weight = divergence_weight;
            }
        }

        /**
         * Besides its score and weight, this part lists a similarity value per word. The list is
         * null when the key is absent.
         */
        public static class SemanticAnalysisEntity {
            private double semantic_score;
            //评分占比
            private double semantic_weight;
            private List<WordsEntity> words;

            public double getSemantic_score() {
                return semantic_score;
            }

            public void setSemantic_score(double semantic_score) {
                this.semantic_score = semantic_score;
            }

            public double getSemantic_weight() {
                return semantic_weight;
            }

            public void setSemantic_weight(double semantic_weight) {
                this.semantic_weight = semantic_weight;
            }

            public List<WordsEntity> getWords() {
                return words;
            }

            public void setWords(List<WordsEntity> words) {
                this.words = words;
            }

            /**
             * Pairs one word with a double similarity value. The two values are set independently
             * and never validated.
             */
            public static class WordsEntity {

                private String word;
                private double similarity;

                public double getSimilarity() {
                    return similarity;
                }

                public void setSimilarity(double similarity) {
                    this.similarity = similarity;
                }

                public String getWord() {
                    return word;
                }

                public void setWord(String word) {
                    this.word = word;
                }
            }
        }

        /**
         * Grammar part: a corrected sentence, two analysis texts held as separate strings, a
         * score, a weight and a list of diff segments.
         */
        public static class GrammarAnalysisEntity {
            private String correct_sent;
            //语法评分
            private double grammar_score;
            private String analyze;
            private String analyze_eng;
            private double grammar_weight;
            /**
             * Each element describes one old/new segment with a tag. The list order is whatever
             * the JSON array gives.
             */
            private List<SentDiffEntity> sent_diff;

            public String getCorrect_sent() {
                return correct_sent;
            }

            public void setCorrect_sent(String correct_sent) {
                this.correct_sent = correct_sent;
            }

            public double getGrammar_score() {
                return grammar_score;
            }

            public void setGrammar_score(double grammar_score) {
                this.grammar_score = grammar_score;
            }

            public String getAnalyze() {
                return analyze;
            }

            public void setAnalyze(String analyze) {
                this.analyze = analyze;
            }

            public String getAnalyze_eng() {
                return analyze_eng;
            }

            public void setAnalyze_eng(String analyze_eng) {
                this.analyze_eng = analyze_eng;
            }

            public double getGrammar_weight() {
                return grammar_weight;
            }

            public void setGrammar_weight(double grammar_weight) {
                this.grammar_weight = grammar_weight;
            }

            public List<SentDiffEntity> getSent_diff() {
                return sent_diff;
            }

            public void setSent_diff(List<SentDiffEntity> sent_diff) {
                this.sent_diff = sent_diff;
            }

            /**
             * One difference segment, holding the old text, the new text and a tag string, all of
             * which may be null.
             */
            public static class SentDiffEntity {

                /**
                 * The JSON key "new" is a Java keyword and cannot be a field name. Removing this
                 * annotation would make Gson look for a key "newX", leaving the field null.
                 */
                @SerializedName("new")
                private String newX;
                private String old;
                private String tag;

                public String getNewX() {
                    return newX;
                }

                public void setNewX(String newX) {
                    this.newX = newX;
                }

                public String getOld() {
                    return old;
                }

                public void setOld(String old) {
                    this.old = old;
                }

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }
            }
        }
    }
}
