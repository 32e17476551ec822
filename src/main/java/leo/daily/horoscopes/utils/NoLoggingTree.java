/*
 * Timber tree that silently drops every log call it receives.
 */
package leo.daily.horoscopes.utils;

import timber.log.Timber;

public class NoLoggingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

    }
}
