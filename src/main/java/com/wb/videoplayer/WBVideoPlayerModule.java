/*
 * Lets JavaScript drive player views by their name prop. Views created by the manager are
 * registered as weak references, so this list never keeps a dropped view alive. Each lookup first
 * prunes cleared references, then returns the first live view whose name equals the id. Commands
 * with a null id, or an id matching no live view, do nothing.
 */
package com.wb.videoplayer;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ReactModule(name = WBVideoPlayerModule.REACT_CLASS)
public class WBVideoPlayerModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "RCTWBVideoPlayerManager";
    /**
     * Kept in registration order, so when two live views share a name, find returns the one
     * registered first.
     */
    private final List<WeakReference<WBVideoPlayerView>> cache = new ArrayList<>();

    public WBVideoPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    void register(final WBVideoPlayerView view) {
        // Pruning on every registration stops the list from accumulating entries for collected
        // views.
        clearCache();
        cache.add(new WeakReference<>(view));
    }

    private WBVideoPlayerView find(@Nullable final String id) {
        clearCache();

        if (id != null) {
            for (final WeakReference<WBVideoPlayerView> ref : cache) {
                final WBVideoPlayerView view = ref.get();
                if (view != null && id.equals(view.getName())) {
                    return view;
                }
            }
        }

        return null;
    }

    private void clearCache() {
        // Removing through the iterator avoids a ConcurrentModificationException while deleting
        // during the walk.
        final Iterator<WeakReference<WBVideoPlayerView>> i = cache.iterator();
        while (i.hasNext()) {
            final WeakReference<WBVideoPlayerView> ref = i.next();
            if (ref.get() == null) {
                i.remove();
            }
        }
    }

    @ReactMethod
    public void play(@Nullable final String id) {
        final WBVideoPlayerView view = find(id);
        if (view != null) {
            view.play();
        }
    }

    @ReactMethod
    public void requestResize(@Nullable final String id) {
        final WBVideoPlayerView view = find(id);
        if (view != null) {
            // The view's requestLayout override also posts an explicit measure and layout at its
            // current size.
            view.requestLayout();
        }
    }

    @ReactMethod
    public void pause(@Nullable final String id) {
        final WBVideoPlayerView view = find(id);
        if (view != null) {
            view.pause();
        }
    }

    @ReactMethod
    public void stop(@Nullable final String id) {
        final WBVideoPlayerView view = find(id);
        if (view != null) {
            // Same as pause, plus PlayerSingleton.detachTracker. Nothing else is released.
            view.pause();
            PlayerSingleton.detachTracker();
        }
    }

    @ReactMethod
    public void seek(@Nullable final String id, @Nullable final double position) {
        final WBVideoPlayerView view = find(id);
        if (view != null) {
            // position is in seconds and the cast truncates it, so 3.7 seeks to 3 seconds.
            view.seekTo((long) position);
        }
    }

    @ReactMethod
    public void destroyPlayer(@Nullable final String id) {
        // This only removes list entries; the view and the shared player are not paused or
        // released. Later commands with this id then do nothing.
        Iterator<WeakReference<WBVideoPlayerView>> it = cache.iterator();
        while (it.hasNext()) {
            WBVideoPlayerView view = it.next().get();
            // drops collected views as well as the matching one
            if (null == view || (id != null && id.equals(view.getName()))) {
                it.remove();
            }
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
