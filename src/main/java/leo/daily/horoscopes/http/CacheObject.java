package leo.daily.horoscopes.http;

/**
 * Common base type for objects stored through Cache.
 */
public class CacheObject {}
