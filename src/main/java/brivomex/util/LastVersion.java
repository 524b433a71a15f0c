package brivomex.util;

/**
 * The newest version the update check reported; nothing in this version of the program reads it.
 */
public class LastVersion {
}
