package unnamed;

/**
 * One line of the language list.
 */
final class LanguageEntry {
}
