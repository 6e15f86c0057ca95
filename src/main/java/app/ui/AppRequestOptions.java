/*
 * Glide request options subclass whose overrides narrow each return value back to
 * AppRequestOptions, so option chains stay typed. AppRequestManager uses applyOptions() to copy
 * any other options object into a new instance of this class before storing it as the default.
 */
package app.ui;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {

    @Override
    public final AppRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Merges the given options into this object; the cast relies on the superclass returning
        // this same instance.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final AppRequestOptions autoClone() {
        // In the base library, later changes on auto-cloned options go to a copy instead of
        // failing as they would after lock().
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public final AppRequestOptions clone() {
        // Cloning keeps the runtime class, so the cast cannot fail.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public final AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public final AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    public final AppRequestOptions lock() {
        // Only sets the locked flag and returns this; no copy is made.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public final AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public final <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Generic option store that keeps chaining on AppRequestOptions for any Option key.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public final AppRequestOptions signature(@NonNull Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    @Override
    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Calls super.apply directly, which skips the apply override above but gives the same merge;
     * AppRequestManager.setRequestOptions calls this on a freshly built instance.
     */
    public final AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

}
