package app.obvavik;

/**
 * Declares no members. Holders of this type cast it to its implementation.
 */
public interface SearchResultListener {
}
