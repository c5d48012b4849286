package unnamed;

/**
 * Timing marker; holds nothing.
 */
final class Profiler {
}
