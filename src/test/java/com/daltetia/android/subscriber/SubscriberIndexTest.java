/*
 * Checks that the generated SubscriberIndex agrees with the @Subscribe annotations found in the
 * compiled app classes. annotatedSubscribers walks the class output directory and describes every
 * annotated method as a string. The test describes each SubscriberMethod the index returns in the
 * same format, reading its fields by reflection, and compares the two sorted sets class by class.
 * Each class is then registered on a bus built with the index, using an instance made without a
 * constructor, so that register's own lookup is exercised too.
 */
package com.daltetia.android.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriberIndexTest {

    /**
     * With an index, EventBus reads a class's handlers only from the index: a handler missing
     * there is never called, and a wrong name or event type makes register throw.
     */
    @Test
    public void indexMatchesEverySubscriberMethod() throws Exception {
        SubscriberIndex index = new SubscriberIndex();
        EventBus bus = EventBus.builder().addIndex(index).build();
        Map<String, Set<String>> annotated = annotatedSubscribers();
        // Guards against a class walk that finds nothing, which would otherwise let the loop below
        // pass without checking anything.
        assertFalse(annotated.isEmpty());

        for (Map.Entry<String, Set<String>> entry : annotated.entrySet()) {
            Class<?> subscriberClass = Class.forName(entry.getKey());
            SubscriberInfo info = index.getSubscriberInfo(subscriberClass);
            // A class with annotated methods but no entry in the index fails here.
            assertNotNull("not in SubscriberIndex: " + entry.getKey(), info);

            Set<String> indexed = new TreeSet<>();
            for (SubscriberMethod method : info.getSubscriberMethods()) {
                // Both sides go through describe, yielding strings of the form "name(event class)
                // threadMode priority=N sticky=B", so they compare as equal text.
                indexed.add(describe((Method) field(method, "method"), (Class<?>) field(method, "eventType"),
                        field(method, "threadMode"), field(method, "priority"), field(method, "sticky")));
            }
            // TreeSet equality ignores order. A missing, extra or differently configured method
            // fails with the class name as the message.
            assertEquals(entry.getKey(), entry.getValue(), indexed);
            bus.register(allocate(subscriberClass));
        }
    }

    /** Every class of the app with @Subscribe methods, with each method described. */
    private Map<String, Set<String>> annotatedSubscribers() throws Exception {
        // DaltetiaManager.class sits under com/daltetia/sdk, so four getParent calls climb from
        // the file through sdk, daltetia and com to the classes root. This requires the classes to
        // be a directory on disk.
        Path classes = Paths.get(getClass().getClassLoader().getResource("com/daltetia/sdk/DaltetiaManager.class").toURI())
                .getParent().getParent().getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(classes.resolve("com/daltetia"))) {
            names = files.map(path -> classes.relativize(path).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        Map<String, Set<String>> subscribers = new TreeMap<>();
        for (String name : names) {
            // Passing false loads each class without running its static initializer.
            // getDeclaredMethods lists only methods declared in that class, so a handler is
            // counted under its declaring class.
            for (Method method : Class.forName(name, false, getClass().getClassLoader()).getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null) {
                    subscribers.computeIfAbsent(name, key -> new TreeSet<>()).add(describe(method,
                            method.getParameterTypes()[0], subscribe.threadMode(), subscribe.priority(), subscribe.sticky()));
                }
            }
        }
        return subscribers;
    }

    private static String describe(Method method, Class<?> eventType, Object threadMode, Object priority, Object sticky) {
        return method.getName() + "(" + eventType.getName() + ") " + threadMode + " priority=" + priority + " sticky=" + sticky;
    }

    /**
     * Reads one of SubscriberMethod's fields by its declared name. If the library has no field of
     * that name, getDeclaredField throws NoSuchFieldException.
     */
    private static Object field(SubscriberMethod method, String name) throws Exception {
        Field field = SubscriberMethod.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(method);
    }

    /** An instance without running a constructor: registering only looks at its class. */
    private static Object allocate(Class<?> type) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field field = unsafeClass.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        // theUnsafe is a static field, hence the null receiver. allocateInstance creates the
        // object without running any constructor or field initializer, so all its fields hold
        // default values.
        return unsafeClass.getMethod("allocateInstance", Class.class).invoke(field.get(null), type);
    }
}
