// Stand-in for the animation library framer, written from its callers.
package framer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class whose double fields and double[] elements are animated by name, as in "x" or
 * "radius[1]". Each instance has its own clock in ms, set by updateAnimation. Keys are queued at a
 * cursor: animate and add start there without moving it, delay moves it by a relative amount,
 * waitUntil sets it, and complete() moves it to the end of the last queued key. No key starts
 * before the clock. A key reads its start value when it starts, and callbacks fire only inside
 * updateAnimation.
 */
public class Animatable {

    private static final Map<Class<?>, Map<String, Property>> properties = new ConcurrentHashMap<>();

    private long framerNow;
    private long framerCursor;
    private int framerSequence;
    private Key framerLastKey;
    private String framerStage;
    private final PriorityQueue<Key> framerPending = new PriorityQueue<>();
    private final ArrayList<Key> framerActive = new ArrayList<>();

    public Animatable() {
        this(System.currentTimeMillis());
    }

    public Animatable(long time) {
        framerNow = time;
        framerCursor = time;
    }

    public Animatable animate(String path, double target, long duration) {
        return queue(path, target, false, duration, Easing.Linear);
    }

    public Animatable animate(String path, double target, long duration, Easing easing) {
        return queue(path, target, false, duration, easing);
    }

    public Animatable add(String path, double delta, long duration) {
        return queue(path, delta, true, duration, Easing.Linear);
    }

    public Animatable add(String path, double delta, long duration, Easing easing) {
        return queue(path, delta, true, duration, easing);
    }

    /**
     * Moves the cursor by ms, which may be negative.
     */
    public Animatable delay(long ms) {
        catchUp();
        framerCursor += ms;
        return this;
    }

    /**
     * Sets the cursor to an absolute time of this instance's clock.
     */
    public Animatable waitUntil(long time) {
        framerCursor = time;
        return this;
    }

    public Animatable complete() {
        catchUp();
        if (framerLastKey != null) {
            framerCursor = Math.max(framerNow, framerLastKey.start + framerLastKey.duration);
        }
        return this;
    }

    /**
     * Attaches the callback to the last queued key and moves the cursor to that key's end.
     */
    public Animatable complete(AnimationCompletedCallback callback) {
        if (framerLastKey != null) {
            framerLastKey.callback = callback;
        }
        return complete();
    }

    /**
     * Drops all queued and running keys with their callbacks; fields keep their current values.
     */
    public Animatable cancel() {
        framerPending.clear();
        framerActive.clear();
        framerLastKey = null;
        framerCursor = framerNow;
        return this;
    }

    public Animatable stage(String stage) {
        framerStage = stage;
        return this;
    }

    public void updateAnimation() {
        updateAnimation(System.currentTimeMillis());
    }

    public void updateAnimation(long time) {
        framerNow = time;
        while (!framerPending.isEmpty() && framerPending.peek().start <= time) {
            framerActive.add(framerPending.poll());
        }
        if (framerActive.isEmpty()) {
            return;
        }
        List<AnimationCompletedCallback> callbacks = null;
        int kept = 0;
        int size = framerActive.size();
        for (int i = 0; i < size; i++) {
            Key key = framerActive.get(i);
            if (key.property == null) {
                key.property = property(key.path);
                key.from = key.property.get(this);
                if (key.additive) {
                    key.value += key.from;
                }
            }
            double p = key.duration <= 0 ? 1.0 : (double) (time - key.start) / key.duration;
            if (p >= 1.0) {
                key.property.set(this, key.value);
                if (key.callback != null) {
                    if (callbacks == null) {
                        callbacks = new ArrayList<>();
                    }
                    callbacks.add(key.callback);
                }
            } else {
                key.property.set(this, key.from + (key.value - key.from) * key.easing.ease(p));
                framerActive.set(kept++, key);
            }
        }
        framerActive.subList(kept, size).clear();
        if (callbacks != null) {
            for (AnimationCompletedCallback callback : callbacks) {
                callback.animationCompleted(this);
            }
        }
    }

    private void catchUp() {
        if (framerCursor < framerNow) {
            framerCursor = framerNow;
        }
    }

    private Animatable queue(String path, double value, boolean additive, long duration, Easing easing) {
        catchUp();
        Key key = new Key(path, value, additive, framerCursor, duration, easing, framerSequence++);
        framerPending.add(key);
        framerLastKey = key;
        return this;
    }

    private Property property(String path) {
        final Class<?> type = getClass();
        return properties.computeIfAbsent(type, c -> new ConcurrentHashMap<>())
                .computeIfAbsent(path, p -> Property.find(type, p));
    }

    private static final class Key implements Comparable<Key> {
        final String path;
        final boolean additive;
        final long start;
        final long duration;
        final Easing easing;
        final int sequence;
        /** The target; for add the delta until the key starts. */
        double value;
        double from;
        Property property;
        AnimationCompletedCallback callback;

        Key(String path, double value, boolean additive, long start, long duration, Easing easing, int sequence) {
            this.path = path;
            this.value = value;
            this.additive = additive;
            this.start = start;
            this.duration = duration;
            this.easing = easing;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(Key other) {
            int c = Long.compare(start, other.start);
            return c != 0 ? c : Integer.compare(sequence, other.sequence);
        }
    }

    /**
     * A double field, or one element of a double[] field when index is 0 or more.
     */
    private static final class Property {
        final Field field;
        final int index;

        Property(Field field, int index) {
            this.field = field;
            this.index = index;
        }

        static Property find(Class<?> type, String path) {
            String name = path;
            int index = -1;
            int bracket = path.indexOf('[');
            if (bracket >= 0) {
                name = path.substring(0, bracket);
                index = Integer.parseInt(path.substring(bracket + 1, path.length() - 1));
            }
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return new Property(field, index);
                } catch (NoSuchFieldException e) {
                    // look further up
                }
            }
            throw new IllegalArgumentException("no field " + name + " in " + type.getName());
        }

        double get(Object target) {
            try {
                return index < 0 ? field.getDouble(target) : ((double[]) field.get(target))[index];
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object target, double value) {
            try {
                if (index < 0) {
                    field.setDouble(target, value);
                } else {
                    ((double[]) field.get(target))[index] = value;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
