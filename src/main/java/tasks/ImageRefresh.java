/*
 * Posted task by kind: 10 fits the image of a ZoomImageView once it is laid out. Kind 8 is
 * AnimationHost's frame task, which the app never starts, so it runs nothing.
 */
package tasks;

import app.order.ZoomImageView;

public final class ImageRefresh implements Runnable {
    public final int kind;
    public final Object target;

    public ImageRefresh(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.kind == 10) {
            ((ZoomImageView) this.target).fitImage();
        }
    }
}
