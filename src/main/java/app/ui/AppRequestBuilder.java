/*
 * Image-loading builder layer on top of Glide that keeps fluent request chains typed as
 * AppRequestBuilder instead of the base RequestBuilder. Each override calls the superclass and
 * casts the result back, so options set later in a chain still reach this class's final overrides,
 * format() in particular. format() writes one decode format into both the bitmap downsampler
 * option and the GIF option through this class's own set(). AppRequestManager.as() creates these
 * builders, so every asBitmap, asDrawable or load call on that manager yields one.
 */
package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Every override narrows its result back to this class, so chained request calls keep returning
 * AppRequestBuilder and keep the format() override below.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * transcodeClass fixes the resource type the finished request delivers; AppRequestManager
     * passes the class it was asked for in as().
     */
    public AppRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // The cast relies on the superclass returning an object with this runtime class, either
        // this builder or a clone of it.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> load(@Nullable String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    // Bitmap 与 Gif 都按 RGB_565 解码
    @Override
    public final AppRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        // Both keys get the same value, so bitmap decodes and GIF frame decodes follow one
        // setting; leaving out the GifOptions key would leave GIF frames on their own default
        // format. Each set() call here goes through this class's final set(), which keeps the
        // chain typed.
        return (AppRequestBuilder<TranscodeType>) set(Downsampler.DECODE_FORMAT, format)
                .set(GifOptions.DECODE_FORMAT, format);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> load(@Nullable Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        // Object cloning keeps the runtime class, so this cast cannot fail for an
        // AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> error(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> lock() {
        // After locking, the base class rejects further option changes on this builder, so lock
        // only once the chain is complete.
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the target size in pixels, taking the place of the size measured from the target
        // view.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public final <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // Generic option store; format() above depends on this override to keep chaining on
        // AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // Narrowed like the other overrides so a listener can be set in the middle of a chain
        // without losing the subtype.
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }
}
