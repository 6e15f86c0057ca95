/*
 * Glide request manager that makes every request builder an AppRequestBuilder and every stored
 * default option set an AppRequestOptions. The base class builds its typed builders through as(),
 * which is overridden here, so the casts in asBitmap, asDrawable and both load overloads rely on
 * that path. load(Integer) goes through asDrawable(), so resource IDs load as drawables.
 */
package app.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * 生成 AppRequestBuilder 的 RequestManager
 */
public final class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final RequestBuilder asBitmap() {
        // The cast holds only because the base asBitmap builds its builder through the as()
        // override below.
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public final RequestBuilder load(Integer resourceId) {
        // The resource ID is loaded as a drawable request.
        return (AppRequestBuilder) asDrawable().load(resourceId);
    }

    @Override
    protected final void setRequestOptions(RequestOptions options) {
        // Options that are already AppRequestOptions are stored as they are; any other kind is
        // copied into a new AppRequestOptions, so later option chains on them keep the narrowed
        // type.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(options));
        }
    }

    @Override
    public final RequestBuilder as(Class resourceClass) {
        // The raw Class type lets one method serve every resource class; the builder's type
        // argument comes from resourceClass.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public final RequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public final RequestBuilder load(String string) {
        return (AppRequestBuilder) super.load(string);
    }

}
