/*
 * Holds the animation state for one host: a callback map and a pending list, two frame tasks built
 * around this host, a running flag and a time multiplier.
 */
package animation;

import support.WindowInsetsHolder;
import tasks.ImageRefresh;
import registry.ActivityRegistry;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class AnimationHost {

    public static final ThreadLocal currentHost = new ThreadLocal();
    public ActivityRegistry clock;
    public final SimpleArrayMap callbacks = new SimpleArrayMap(0);
    public final ArrayList pendingCallbacks = new ArrayList();
    public final WindowInsetsHolder postFrameCallback = new WindowInsetsHolder(14, this);
    public final ImageRefresh frameCallback = new ImageRefresh(8, this);
    public boolean running = false;
    /**
     * Starts at 1.0 and is overwritten by DurationScaleListener whenever the system duration scale
     * changes.
     */
    public float timeScale = 1.0f;
    public final ActivityRegistry owner;

    public AnimationHost(ActivityRegistry activityRegistry) {
        this.owner = activityRegistry;
    }
}
