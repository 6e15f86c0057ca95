package app.ui;

/**
 * Every fluent option call is routed through the parent and cast back, so a chain that starts on
 * this class keeps returning this class instead of the plain parent type.
 */
public final class AppRequestOptions extends t1.g_2 {

    @Override
    public final t1.a_2 a(t1.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final t1.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final t1.a_2 c_5() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public final Object clone() {
        // Cloning goes through c_5 rather than Object.clone, so a copy keeps whatever that call
        // copies and is still this class.
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public final t1.a_2 d(Class resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public final t1.a_2 e(d1.l_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public final t1.a_2 f(k1.k_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public final t1.a_2 g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    public final t1.a_2 j() {
        // Only sets the flag and returns this without calling the parent, so this call never makes
        // a new copy of the options.
        t = true;
        return this;
    }

    @Override
    public final t1.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public final t1.a_2 l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public final t1.a_2 m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public final t1.a_2 o(int width, int height) {
        return (AppRequestOptions) super.o(width, height);
    }

    @Override
    public final t1.a_2 p() {
        return (AppRequestOptions) super.p();
    }

    @Override
    public final t1.a_2 q() {
        return (AppRequestOptions) super.q();
    }

    @Override
    public final t1.a_2 s(b1.g_2 option, Object value) {
        return (AppRequestOptions) super.s(option, value);
    }

    @Override
    public final t1.a_2 t(b1.f_2 signature) {
        return (AppRequestOptions) super.t(signature);
    }

    @Override
    public final t1.a_2 u() {
        return (AppRequestOptions) super.u();
    }

    @Override
    public final t1.a_2 x() {
        return (AppRequestOptions) super.x();
    }

    /**
     * Used by AppRequestManager to wrap options of any other type, so stored defaults always end
     * up as this class.
     */
    public final AppRequestOptions applyOptions(t1.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

}
