package home.solo.plugin.pulltorefreshlib.internal;

import android.view.View;

/**
 * Simple interface to allow access to methods in the AdapterView class that are
 * package-scoped
 *
 */
public interface EmptyViewMethodAccessor {

    /**
     * Implementations forward this to AdapterView's package-scoped empty-view setter, which other
     * packages cannot call.
     */
    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);

}
