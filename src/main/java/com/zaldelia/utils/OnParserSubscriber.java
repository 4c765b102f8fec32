package com.zaldelia.utils;

/**
 * The answer of a parse (see LottieAnimationUtil), on the main thread.
 */
public abstract class OnParserSubscriber<T> {

    protected abstract void onParserSuccess(T result);

    protected abstract void onParserFail(Throwable e);
}
