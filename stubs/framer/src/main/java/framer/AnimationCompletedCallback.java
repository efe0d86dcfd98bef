// Stand-in for the animation library framer, written from its callers.
package framer;

/**
 * Called from inside updateAnimation when the key it was attached to by complete(callback) ends.
 */
public interface AnimationCompletedCallback {
    void animationCompleted(Animatable animatable);
}
