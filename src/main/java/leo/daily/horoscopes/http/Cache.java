/*
 * Stores and loads objects in the Paper key-value store off the calling thread: both methods run
 * their Paper work on the App's executor, and get hands the loaded value back through the
 * constructor's Handler, so the callback runs on that handler's thread.
 */
package leo.daily.horoscopes.http;

import android.os.Handler;

import io.paperdb.Paper;

import leo.daily.horoscopes.App;

public class Cache<T extends CacheObject> {

    private final Handler handler;

    public Cache(Handler handler) {
        this.handler = handler;
    }

    public interface Callback<T> {
        void success(T data);
    }

    public void save(final String param, final T t) {
        App.getInstance().getExecutorService()
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        Paper.book().write(param, t);
                    }
                });
    }

    /**
     * Only the callback is posted to the handler; the value is never returned synchronously.
     */
    public void get(final String param, final Callback<T> callback) {
        App.getInstance().getExecutorService()
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        final T t = Paper.book().read(param);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(t);
                            }
                        });
                    }
                });
    }
}
