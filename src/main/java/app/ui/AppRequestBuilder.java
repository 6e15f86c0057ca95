package app.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Every override narrows its result back to this class, so chained request calls keep returning
 * AppRequestBuilder and keep the h() override below.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    public AppRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final RequestBuilder load(Object model) {
        // Both load overloads go through loadGeneric, so a String model and an Object model are
        // stored the same way.
        return (AppRequestBuilder) loadGeneric(model);
    }

    @Override
    public final RequestBuilder load(String model) {
        return (AppRequestBuilder) loadGeneric(model);
    }

    // Bitmap 与 Gif 都按 RGB_565 解码
    @Override
    public final t1.a_2 h() {
        // Both options are set to the same format in one chain, so plain bitmaps and GIF frames
        // decode alike; if only one were set, the two would decode differently.
        return (AppRequestBuilder) s(k1.l_2.f, b1.b_2.PREFER_RGB_565)
                .s(o1.f_2.a, b1.b_2.PREFER_RGB_565);
    }

    @Override
    public final RequestBuilder load(Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> c_5() {
        return (AppRequestBuilder) super.c_5();
    }

    @Override
    public final t1.a_2 a(t1.a_2 options) {
        // Forwards to apply rather than the options base call, so merging options here follows the
        // same path as apply() below.
        return (AppRequestBuilder) super.apply(options);
    }

    @Override
    public final Object clone() {
        // Delegates to c_5 so that clone() and c_5() always return the same kind of copy.
        return c_5();
    }

    @Override
    public final t1.a_2 d(Class resourceClass) {
        return (AppRequestBuilder) super.d(resourceClass);
    }

    @Override
    public final t1.a_2 e(d1.l_2 strategy) {
        return (AppRequestBuilder) super.e(strategy);
    }

    @Override
    public final t1.a_2 f(k1.k_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    @Override
    public final t1.a_2 g() {
        return (AppRequestBuilder) super.g();
    }

    @Override
    public final t1.a_2 j() {
        // Sets the flag on this builder in place and returns it; no copy is made.
        t = true;
        return this;
    }

    @Override
    public final t1.a_2 k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public final t1.a_2 l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    public final t1.a_2 m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public final t1.a_2 o(int width, int height) {
        return (AppRequestBuilder) super.o(width, height);
    }

    @Override
    public final t1.a_2 p() {
        return (AppRequestBuilder) super.p();
    }

    @Override
    public final t1.a_2 q() {
        return (AppRequestBuilder) super.q();
    }

    @Override
    public final t1.a_2 s(b1.g_2 option, Object value) {
        return (AppRequestBuilder) super.s(option, value);
    }

    @Override
    public final t1.a_2 t(b1.f_2 signature) {
        return (AppRequestBuilder) super.t(signature);
    }

    @Override
    public final t1.a_2 u() {
        return (AppRequestBuilder) super.u();
    }

    @Override
    public final t1.a_2 x() {
        return (AppRequestBuilder) super.x();
    }

    @Override
    public final RequestBuilder y(t1.f_2 listener) {
        return (AppRequestBuilder) super.y(listener);
    }

    @Override
    public final RequestBuilder apply(t1.a_2 options) {
        return (AppRequestBuilder) super.apply(options);
    }
}
