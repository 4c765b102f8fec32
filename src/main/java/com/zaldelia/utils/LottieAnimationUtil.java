/*
 * Both entry points hand their work to an RxJavaCreate, whose subscribe runs off the main thread
 * and whose onNext and onError overrides pass the outcome to the OnParserSubscriber. Each asset
 * goes through parse, which asks the two static caches first, then reads and parses the asset
 * synchronously and stores the result as the chosen strategy says. STRONG and WEAK are shared by
 * every call and thread, so each read and write of them takes the class lock.
 */
package com.zaldelia.utils;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import org.json.JSONException;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;

/**
 * Parses Lottie animations from assets in the background and answers on the main thread.
 */
public class LottieAnimationUtil {

    /**
     * How a parsed animation is kept: not at all, while something else holds it, or for the
     * whole run.
     */
    public enum CacheStrategy {
        None, Weak, Strong
    }

    /**
     * Keyed by asset name; entries stay for the life of the process once stored.
     */
    private static final Map<String, LottieComposition> STRONG = new HashMap<>();
    /**
     * A collected animation leaves a cleared reference here; cached then returns null and parse
     * reads the asset again, replacing the entry.
     */
    private static final Map<String, WeakReference<LottieComposition>> WEAK = new HashMap<>();

    public static void parserJsonAnim(Context ctx, String assetName, CacheStrategy cache,
                                      OnParserSubscriber<LottieComposition> subscriber) {
        // The application context is used when there is one, so the background task holds no
        // reference to a shorter-lived context.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Constructing the object starts the work at once; no reference to it is kept.
        new RxJavaCreate<LottieComposition>() {
            @Override
            public void subscribe(ObservableEmitter<LottieComposition> emitter) throws JSONException {
                try {
                    emitter.onNext(parse(app, assetName, cache));
                    emitter.onComplete();
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }

            @Override
            public void onNext(LottieComposition composition) {
                // Runs on the main thread, as RxJavaCreate posts there.
                subscriber.onParserSuccess(composition);
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onParserFail(e);
            }
        };
    }

    /**
     * Parses every asset; the map (asset name to animation) holds the ones that parsed. Fails only
     * when none did.
     */
    public static void parserJsonAnim(Context ctx, CacheStrategy cache,
                                      OnParserSubscriber<Map<String, LottieComposition>> subscriber,
                                      String... assetNames) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        new RxJavaCreate<Map<String, LottieComposition>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, LottieComposition>> emitter) throws JSONException {
                // LinkedHashMap keeps the order of assetNames; a repeated name ends up as one
                // entry.
                Map<String, LottieComposition> map = new LinkedHashMap<>();
                // Reported only when the map ends empty: with no names at all this exception,
                // otherwise the failure of the last name that failed. For names a, b where only b
                // fails, the answer is {a} and b's error is dropped.
                Throwable last = new IllegalArgumentException("no animation given");
                for (String name : assetNames) {
                    try {
                        map.put(name, parse(app, name, cache));
                    } catch (Throwable e) {
                        last = e;
                    }
                }
                if (map.isEmpty()) {
                    emitter.onError(last);
                } else {
                    emitter.onNext(map);
                    emitter.onComplete();
                }
            }

            @Override
            public void onNext(Map<String, LottieComposition> map) {
                subscriber.onParserSuccess(map);
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onParserFail(e);
            }
        };
    }

    private static LottieComposition parse(Context ctx, String assetName, CacheStrategy cache) throws Throwable {
        // A cached animation is returned even under CacheStrategy.None; the strategy only decides
        // what gets stored.
        LottieComposition cached = cached(assetName);
        if (cached != null) {
            return cached;
        }
        LottieResult<LottieComposition> result;
        // try-with-resources closes the asset stream even when parsing throws; a missing asset
        // throws from open.
        try (InputStream in = ctx.getAssets().open(assetName)) {
            result = LottieCompositionFactory.fromJsonInputStreamSync(in, null);
        }
        // Lottie reports a failed parse inside the result rather than by throwing, so it is
        // rethrown here, or a generic exception when the result holds none.
        if (result.getValue() == null) {
            throw result.getException() != null ? result.getException()
                    : new IllegalStateException("cannot parse " + assetName);
        }
        // Lookup and store take the lock separately and parsing runs outside it, so two calls for
        // the same uncached asset both parse and the later store replaces the earlier.
        synchronized (LottieAnimationUtil.class) {
            if (cache == CacheStrategy.Strong) {
                STRONG.put(assetName, result.getValue());
            } else if (cache == CacheStrategy.Weak) {
                WEAK.put(assetName, new WeakReference<>(result.getValue()));
            }
        }
        return result.getValue();
    }

    /**
     * The strong map is asked first; the weak map answers only when it has no entry.
     */
    private static synchronized LottieComposition cached(String assetName) {
        LottieComposition c = STRONG.get(assetName);
        if (c == null) {
            WeakReference<LottieComposition> ref = WEAK.get(assetName);
            c = ref != null ? ref.get() : null;
        }
        return c;
    }
}
