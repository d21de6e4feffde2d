// Stand-in for the app's servers: http://nlp.example/interpret, scoring a spoken translation by word overlap with the answers and keywords.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class NlpServer {

    void handle(Call c) throws IOException {
        if (!"/interpret".equals(c.path)) {
            c.error(404, ApiServer.ERR_NOT_FOUND, "not found");
            return;
        }
        String raw = c.param("rawSent") == null ? "" : c.param("rawSent");
        String answers = c.param("answerSents");
        if (answers == null) {
            c.error(400, ApiServer.ERR_PARAM, "answerSents is required");
            return;
        }
        List<String> keyWords = new ArrayList<>();
        try {
            JsonElement k = new JsonParser().parse(c.param("keyWords") == null ? "{}" : c.param("keyWords"));
            if (k.isJsonObject() && k.getAsJsonObject().has("words")) {
                for (JsonElement w : k.getAsJsonObject().getAsJsonArray("words")) {
                    keyWords.add(w.getAsString());
                }
            }
        } catch (RuntimeException e) {
            c.error(400, ApiServer.ERR_PARAM, "keyWords must be {\"words\":[...]}");
            return;
        }
        Set<String> user = words(raw);
        // Several answers may come separated by '|' or new lines; the best match counts.
        double overlap = 0;
        String best = answers;
        List<String> sents = new ArrayList<>();
        for (String answer : answers.split("[|\\n]")) {
            if (answer.trim().isEmpty()) {
                continue;
            }
            sents.add(answer.trim());
            Set<String> a = words(answer);
            int hit = 0;
            for (String w : a) {
                if (user.contains(w)) {
                    hit++;
                }
            }
            double o = a.isEmpty() ? 0 : (double) hit / a.size();
            if (o > overlap || sents.size() == 1) {
                overlap = o;
                best = answer.trim();
            }
        }
        JsonArray wordScores = new JsonArray();
        int keyHits = 0;
        for (String k : keyWords) {
            boolean all = !words(k).isEmpty() && user.containsAll(words(k));
            keyHits += all ? 1 : 0;
            JsonObject w = new JsonObject();
            w.addProperty("word", k);
            w.addProperty("similarity", all ? 1.0 : 0.0);
            wordScores.add(w);
        }
        double keyRate = keyWords.isEmpty() ? overlap : (double) keyHits / keyWords.size();
        int score = (int) Math.round(100 * (keyWords.isEmpty() ? overlap : 0.6 * overlap + 0.4 * keyRate));

        JsonObject divergence = new JsonObject();
        divergence.addProperty("divergence_score", Math.round(100 * overlap));
        divergence.addProperty("divergence_weight", 0.0);
        JsonObject semantic = new JsonObject();
        semantic.addProperty("semantic_score", Math.round(100 * keyRate));
        semantic.addProperty("semantic_weight", keyWords.isEmpty() ? 0.0 : 0.4);
        semantic.add("words", wordScores);
        JsonObject grammar = new JsonObject();
        grammar.addProperty("correct_sent", best);
        grammar.addProperty("grammar_score", Math.round(100 * overlap));
        grammar.addProperty("analyze", "");
        grammar.addProperty("analyze_eng", "");
        grammar.addProperty("grammar_weight", keyWords.isEmpty() ? 1.0 : 0.6);
        grammar.add("sent_diff", new JsonArray());
        JsonObject analysis = new JsonObject();
        analysis.addProperty("score", score);
        analysis.add("divergence_analysis", divergence);
        analysis.add("semantic_analysis", semantic);
        analysis.add("grammar_analysis", grammar);
        JsonObject standard = new JsonObject();
        standard.add("words", Call.GSON.toJsonTree(keyWords));
        standard.add("sents", Call.GSON.toJsonTree(sents));
        JsonObject usr = new JsonObject();
        usr.addProperty("raw_sent", raw);
        JsonObject body = new JsonObject();
        body.add("analysis", analysis);
        body.add("standard_answer", standard);
        body.add("usr_answer", usr);
        c.ok(body);
    }

    private static Set<String> words(String text) {
        Set<String> set = new LinkedHashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^a-z0-9']+")) {
            if (!w.isEmpty()) {
                set.add(w);
            }
        }
        return set;
    }
}
