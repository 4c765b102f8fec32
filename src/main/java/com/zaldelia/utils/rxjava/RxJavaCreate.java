package com.zaldelia.utils.rxjava;

import android.os.Handler;
import android.os.Looper;

import com.zaldelia.utils.LogUtils;

import org.json.JSONException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

/**
 * One piece of background work, started by the constructor: {@link #subscribe} runs on the
 * scheduler (io by default) and what it emits reaches {@link #onNext}, {@link #onError} and
 * {@link #onComplete} on the main thread, in order. Nothing is delivered after the first
 * onError/onComplete. An exception thrown by subscribe goes to onError. Null items are delivered.
 */
public class RxJavaCreate<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public RxJavaCreate() {
        this(Schedulers.io());
    }

    public RxJavaCreate(Scheduler scheduler) {
        final MainEmitter emitter = new MainEmitter();
        scheduler.scheduleDirect(() -> {
            try {
                subscribe(emitter);
            } catch (Throwable e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * The work; runs on the scheduler and emits through emitter.
     */
    public void subscribe(ObservableEmitter<T> emitter) throws JSONException {
    }

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
        LogUtils.err("RxJavaCreate", e);
    }

    public void onComplete() {
    }

    private final class MainEmitter implements ObservableEmitter<T> {
        private final AtomicBoolean done = new AtomicBoolean();
        private final AtomicReference<Disposable> resource = new AtomicReference<>();

        @Override
        public void onNext(T t) {
            if (!done.get()) {
                MAIN.post(() -> RxJavaCreate.this.onNext(t));
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!tryOnError(e)) {
                LogUtils.err("RxJavaCreate", "error after the end", e);
            }
        }

        @Override
        public boolean tryOnError(Throwable e) {
            if (!done.compareAndSet(false, true)) {
                return false;
            }
            release();
            MAIN.post(() -> RxJavaCreate.this.onError(e));
            return true;
        }

        @Override
        public void onComplete() {
            if (done.compareAndSet(false, true)) {
                release();
                MAIN.post(RxJavaCreate.this::onComplete);
            }
        }

        @Override
        public void setDisposable(Disposable d) {
            Disposable old = resource.getAndSet(d);
            if (old != null) {
                old.dispose();
            }
            if (done.get()) {
                release();
            }
        }

        @Override
        public void setCancellable(Cancellable c) {
            setDisposable(c == null ? null : Disposables.fromAction(c::cancel));
        }

        @Override
        public boolean isDisposed() {
            return done.get();
        }

        @Override
        public ObservableEmitter<T> serialize() {
            return this;
        }

        private void release() {
            Disposable d = resource.getAndSet(null);
            if (d != null) {
                d.dispose();
            }
        }
    }
}
