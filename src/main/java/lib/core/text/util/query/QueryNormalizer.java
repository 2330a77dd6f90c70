/*
 * Collapses white space so that differently spaced queries search alike. \s does not match the
 * ideographic space U+3000, so the pattern names it separately.
 */
package lib.core.text.util.query;

/**
 * Makes the form of a query that the corpora are searched with.
 */
public class QueryNormalizer {

    /**
     * Null gives ""; runs of white space (the ideographic space too) become one space, and the
     * ends are trimmed. For example, " a \u3000 b " gives "a b".
     */
    public static String normalize(String query) {
        if (query == null) return "";
        return query.replaceAll("[\\s\\u3000]+", " ").trim();
    }
}
