/*
 * Loads a bitmap from an asset, resource id or file through a fluent builder that fills one
 * PixelResBean. load() first checks a cache shared by all instances. On a miss it decodes,
 * transforms and caches on an io thread, then calls loadResult on the main thread. A source must
 * be set with url or assetUrl before load, since the path is read with !!.
 */
package com.ixtafen.color.crystal.tinting.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.zaldelia.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * effect : 图片处理
 * warn   : 所有map中运行在子线程中
 */

class Pixel(
        private val mContext: Context) {
    /**
     * The async callbacks read this same object when they run, so they do not see a copy taken
     * when load() was called.
     */
    private var mPixelResBean: PixelResBean = PixelResBean()

    fun assetUrl(path: String): Pixel {
        mPixelResBean.isAsset = true
        return url(path)
    }

    fun url(path: Any): Pixel {
        mPixelResBean.mImagePath = path
        return this
    }

    fun getKey(getKey: (Any) -> String): Pixel {
        mPixelResBean.mGetKey = getKey
        return this
    }

    fun options(opt: BitmapFactory.Options): Pixel {
        mPixelResBean.mOpt = opt
        return this
    }

    fun transform(transform: (Any, Bitmap) -> Bitmap): Pixel {
        mPixelResBean.mTransform = transform
        return this
    }

    /**
     * Enables subsampling; getSampleSize reads both values, so they are only ever set together
     * here.
     */
    fun size(width: Int, height: Int): Pixel {
        mPixelResBean.mWidth = width
        mPixelResBean.mHeight = height
        return this
    }

    /**
     * On a cache hit in load() this runs at once on the caller's thread; on a miss it runs on the
     * main thread.
     */
    fun loadResult(loadResult: (Any, Bitmap) -> Unit): Pixel {
        mPixelResBean.mLoadResult = loadResult
        return this
    }

    private fun getKey(): String {
        val key = if (mPixelResBean.mGetKey == null) null else mPixelResBean.mGetKey!!.invoke(mPixelResBean.mImagePath!!)
        // Falls back to the path's string form when no key function is set or it returns an empty
        // key, so a resource id is keyed by its decimal text.
        return if (TextUtils.isEmpty(key)) mPixelResBean.mImagePath.toString() else key!!
    }

    fun load() {
        val key = getKey()
        // A hit skips decoding and transform entirely.
        val bitmap = BITMAP_MANAGER[key]
        if (bitmap != null) {
            if (mPixelResBean.mLoadResult != null)
                mPixelResBean.mLoadResult!!.invoke(mPixelResBean.mImagePath!!, bitmap)
            return
        }

        loadNoExistBitmap(key)
    }

    /**
     * This blocks the caller and never applies transform. The decoded bitmap is cached as is.
     */
    fun loadInCurrentThread(): Bitmap {
        val key = getKey()
        var bitmap: Bitmap? = BITMAP_MANAGER[key]
        if (bitmap == null) {
            // A cache hit may return a bitmap that an earlier load() with the same key had already
            // transformed.
            bitmap = getBitmap(mPixelResBean.mImagePath!!, mPixelResBean.isAsset, getOptions(mPixelResBean))
            BITMAP_MANAGER.put(key, bitmap)
        }
        return bitmap
    }

    private fun loadNoExistBitmap(key: String) {
        class BitmapLoadFunction : (PixelResBean) -> Bitmap {
            override fun invoke(resBean: PixelResBean): Bitmap {
                // Decoding failures, including a null decode result hitting !!, surface as
                // onError.
                return getBitmap(resBean.mImagePath!!, resBean.isAsset, getOptions(resBean))
            }
        }

        // Only the first subscribeOn (io) takes effect, so decoding, the identity step and transform
        // all run on io. observeOn moves delivery to main.
        Observable.just(mPixelResBean)
                .subscribeOn(Schedulers.io())
                .map(BitmapLoadFunction()::invoke)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(IdentityBitmapFunction::invoke)
                .subscribeOn(Schedulers.io())
                .map { input ->
                    if (mPixelResBean.mTransform != null) mPixelResBean.mTransform!!.invoke(mPixelResBean.mImagePath!!, input) else input
                }
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(object : Observer<Bitmap> {
                    // No Disposable is kept, so a started load cannot be cancelled.
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(bitmap: Bitmap) {
                        // The output of transform is cached, so later hits return it without running
                        // transform again.
                        BITMAP_MANAGER.put(key, bitmap)
                        if (mPixelResBean.mLoadResult != null) mPixelResBean.mLoadResult!!.invoke(mPixelResBean.mImagePath!!, bitmap)
                    }

                    override fun onError(e: Throwable) {
                        // Failures are only logged, and loadResult is not called.
                        LogUtils.err("loadNoExistBitmap onError", mPixelResBean.mImagePath, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    private fun decodeOptionSize(`in`: InputStream, opt: BitmapFactory.Options?) {
        // With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeStream(`in`, null, opt)
        `in`.close()
    }

    private fun setOptionSize(path: Any, isAsset: Boolean, opt: BitmapFactory.Options?) {
        // An asset String goes to assets, an Int is a resource id, and anything else is cast to a
        // file path String; other types fail the cast.
        if (isAsset && path is String) {
            decodeOptionSize(mContext.assets.open(path), opt)
        } else if (path is Int) {
            BitmapFactory.decodeResource(mContext.resources, path, opt)
        } else {
            decodeOptionSize(FileInputStream(File(path as String)), opt)
        }
    }

    private fun getOptions(resBean: PixelResBean): BitmapFactory.Options? {
        var opt: BitmapFactory.Options? = resBean.mOpt
        // Without size(), the caller's options pass through unchanged, and null means default
        // decoding.
        if (mPixelResBean.mWidth != null) {
            if (opt == null) opt = BitmapFactory.Options()
            // This overwrites inSampleSize on the caller's own Options object.
            opt!!.inSampleSize = getSampleSize(resBean)
        }
        return opt
    }

    private fun getSampleSize(resBean: PixelResBean): Int {
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        setOptionSize(resBean.mImagePath!!, resBean.isAsset, opt)
        // Example: a 2000×1000 image with size(500, 500) gives min(4, 2) = 2, decoding at half
        // size; a smaller image gives 0, which BitmapFactory treats as 1.
        return Math.min(opt.outWidth / mPixelResBean.mWidth!!, opt.outHeight / mPixelResBean.mHeight!!)
    }

    private fun getBitmap(path: Any, isAsset: Boolean, opt: BitmapFactory.Options?): Bitmap {
        val bitmap: Bitmap
        if (isAsset && path is String) {
            bitmap = getBitmap(mContext.assets.open(path), opt)!!
        } else if (path is Int) {
            bitmap = BitmapFactory.decodeResource(mContext.resources, path, opt)!!
        } else {
            bitmap = getBitmap(FileInputStream(File(path as String)), opt)!!
        }
        return bitmap
    }

    private fun getBitmap(`in`: InputStream, opt: BitmapFactory.Options?): Bitmap? {
        val bitmap = BitmapFactory.decodeStream(`in`, null, opt)
        `in`.close()
        return bitmap
    }

    /**
     * The cache is static, so every Pixel shares it.
     */
    companion object {

        //仅持有图片，不会对原来的图片做修改
        private val BITMAP_MANAGER = BitmapManager()

        fun with(context: Context): Pixel {
            // Holds the application context so the builder keeps no Activity reference.
            return Pixel(context.applicationContext)
        }
    }
}
