package com.views;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.rendara.cls.ActCls;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.OKHttpUtils;

import java.io.InputStream;

import app.ui.StreamFetcher;
import okhttp3.OkHttpClient;

/**
 * The app's Glide module: images are fetched by app/ui/StreamFetcher over the shared OkHttp client,
 * each request carrying the account headers of the signed-in user.
 */
@GlideModule
public final class MGlideModule extends AppGlideModule {
    /** The account client whose headers go with every image request; set by MainActivity. */
    public static ActCls actCls;
    public static Context appContext;
    public static OkHttpClient client;
    public static StreamLoaderFactory loader;
    /** Guarded by the class lock. */
    public static boolean paused;

    /** Resumes the image requests once a new token arrives, so images refused without it load. */
    public static final class ModuleActListener extends OnSimpleActListener {
        public final Object owner;

        public ModuleActListener(Object owner) {
            this.owner = owner;
        }

        @Override
        public void onToken() {
            // The same lock that guards paused, so a reader under that lock never sees paused
            // cleared before the resume is issued.
            synchronized (MGlideModule.class) {
                paused = false;
                resumeRequests();
            }
        }
    }

    /**
     * Reads appContext once, so the null check and the call see the same context; before it is set
     * this does nothing.
     */
    public static void resumeRequests() {
        final Context context = appContext;
        if (null != context) Glide.with(context).resumeRequests();
    }

    /** Builds a StreamFetcher per image URL with the headers the account holds at that moment. */
    public static final class StreamLoader implements ModelLoader<GlideUrl, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
            // Both statics are read once, so the check and the use agree. If either is unset, the
            // fetcher gets no headers at all.
            final ActCls cls = actCls;
            final Context context = appContext;
            return new LoadData<>(url, new StreamFetcher(getClient(), url,
                    null != cls && null != context ? cls.reqInnerHeaders(context, false) : null));
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            // Claims every GlideUrl. Together with replace() below, no other loader is ever tried
            // for one.
            return true;
        }
    }

    public static final class StreamLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new StreamLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Synchronized so the client is taken from OKHttpUtils once; every later call returns that
     * same cached client.
     */
    public static synchronized OkHttpClient getClient() {
        if (null == client) client = OKHttpUtils.getIns().getClient();
        return client;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        loader = new StreamLoaderFactory();
        // replace, not append: Glide's own GlideUrl loaders are dropped, so every URL image goes
        // through StreamLoader.
        registry.replace(GlideUrl.class, InputStream.class, loader);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Manifest-declared modules are not read; this class is the whole configuration.
        return false;
    }
}
