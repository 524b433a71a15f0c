package brivomex.utils;

/**
 * Spells numbers in words; Common keeps a DefaultProcessor, which nothing in this version calls.
 */
public class NumberToWords {

    /**
     * Has no members; Common only holds an instance.
     */
    public static class DefaultProcessor {
    }
}
