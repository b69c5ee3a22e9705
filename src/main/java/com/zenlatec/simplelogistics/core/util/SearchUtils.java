package com.zenlatec.simplelogistics.core.util;

/**
 * Fuzzy text matching shared by the search boxes. Callers pass lower-cased, trimmed text.
 */
public class SearchUtils {

    /**
     * Lower is better and Integer.MAX_VALUE means no match. Tiers: 0 exact, 1 prefix, 2 substring.
     * Otherwise the score is 100 plus, for each query word, 5 for a substring hit or 10 plus the
     * edit distance for a near miss. Example: "diamnd swrd" against "diamond sword" gives 100 + 11
     * + 11 = 122. An empty query is a prefix of everything, so it matches every target.
     */
    public static int calculateMatchScore(String target, String query) {
        if (target.equals(query)) return 0;
        if (target.startsWith(query)) return 1;
        if (target.contains(query)) return 2;

        String[] targetWords = target.split(" ");
        String[] queryWords = query.split(" ");
        int totalFuzzyDistance = 0;

        for (String q : queryWords) {
            // Single-character words are ignored. A query made only of them scores 100 against
            // every target.
            if (q.length() < 2) continue;
            int bestWordScore = Integer.MAX_VALUE;

            for (String t : targetWords) {
                if (t.contains(q)) {
                    bestWordScore = Math.min(bestWordScore, 5);
                } else {
                    int dist = getLevenshteinDistance(q, t);
                    // Words of up to 4 characters allow 1 edit; longer words allow 2.
                    int threshold = (q.length() <= 4) ? 1 : 2;
                    if (dist <= threshold) {
                        bestWordScore = Math.min(bestWordScore, 10 + dist);
                    }
                }
            }

            // Every query word must match some target word.
            if (bestWordScore == Integer.MAX_VALUE) return Integer.MAX_VALUE;
            totalFuzzyDistance += bestWordScore;
        }

        return 100 + totalFuzzyDistance;
    }

    /**
     * Levenshtein distance using one row of costs.
     */
    private static int getLevenshteinDistance(String s1, String s2) {
        int[] costs = new int[s2.length() + 1];
        for (int j = 0; j <= s2.length(); j++) costs[j] = j;

        for (int i = 1; i <= s1.length(); i++) {
            // diagonal holds the previous row's value at j - 1.
            int diagonal = costs[0];
            costs[0] = i;
            for (int j = 1; j <= s2.length(); j++) {
                int above = costs[j];
                int cost = s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1;
                costs[j] = Math.min(Math.min(costs[j - 1] + 1, above + 1), diagonal + cost);
                diagonal = above;
            }
        }
        return costs[s2.length()];
    }
}
