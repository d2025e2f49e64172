package com.telvinor.android.externals;

/**
 * How well a typed word matches a string, from 0 (not at all) to 1 (equal): the string_score
 * algorithm. Matched characters score more at the start of the string or of a word; with a
 * fuzziness above 0, characters that do not occur lower the score instead of giving 0.
 */
public class StringScore {

    public static double score(String string, String word, double fuzziness) {
        if (string.equals(word)) {
            return 1;
        }
        if (word.length() == 0 || string.length() == 0) {
            return 0;
        }
        String lString = string.toLowerCase();
        String lWord = word.toLowerCase();
        double runningScore = 0;
        double fuzzies = 1;
        int startAt = 0;
        for (int i = 0; i < lWord.length(); i++) {
            int index = lString.indexOf(lWord.charAt(i), startAt);
            if (index == -1) {
                if (fuzziness > 0) {
                    fuzzies += 1 - fuzziness;
                    continue;
                }
                return 0;
            }
            double charScore;
            if (index == startAt) {
                charScore = 0.7;
            } else {
                charScore = 0.1;
                if (string.charAt(index - 1) == ' ') {
                    charScore += 0.8;
                }
            }
            if (string.charAt(index) == word.charAt(i)) {
                charScore += 0.1;
            }
            runningScore += charScore;
            startAt = index + 1;
        }
        double finalScore = 0.5 * (runningScore / string.length() + runningScore / word.length()) / fuzzies;
        if (lWord.charAt(0) == lString.charAt(0) && finalScore < 0.85) {
            finalScore += 0.15;
        }
        return finalScore;
    }
}
