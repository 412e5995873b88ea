package com.zendarel.ta;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as a new process starts it. Robolectric runs every test of the JVM in one class loader,
 * so the app's lazily made singletons (CrashHandler, NetworkStateMonitor, the database helper, the
 * providers, the session...) would outlive the test that made them, bound to its Application. This
 * drops them before MyApplication.onCreate runs, as a new process would have none. Use it with
 * {@code @Config(application = FreshProcessApp.class)}.
 */
public class FreshProcessApp extends MyApplication {

    @Override
    public void onCreate() {
        dropProcessState();
        super.onCreate();
    }

    /**
     * Sets to null every static, non-final field of an app class (already loaded and initialised)
     * whose type is one of the app's own concrete classes or enums: singletons and the state they
     * cache. Fields set by a static initialiser to other types (strings, tables, formats) are kept.
     */
    public static void dropProcessState() {
        ClassLoader loader = FreshProcessApp.class.getClassLoader();
        for (String name : appClassNames()) {
            try {
                if (!(Boolean) loader.getClass().getMethod("isClassLoaded", String.class).invoke(loader, name)) {
                    continue;
                }
                Class<?> c = Class.forName(name, false, loader);
                if ((Boolean) shouldBeInitialized().invoke(unsafe, c)) {
                    continue;
                }
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    Class<?> t = f.getType();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && t.getName().startsWith("com.zendarel.ta.")
                            && !t.isInterface() && !Modifier.isAbstract(t.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // a class that can't be looked at holds nothing to drop
            }
        }
    }

    private static List<String> names;

    private static synchronized List<String> appClassNames() {
        if (names == null) {
            names = new ArrayList<String>();
            URL url = MyApplication.class.getResource("MyApplication.class");
            File root = new File(url.getPath()).getParentFile().getParentFile().getParentFile().getParentFile();
            collect(root, new File(root, "com/zendarel/ta"), names);
        }
        return names;
    }

    private static void collect(File root, File dir, List<String> into) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(root, f, into);
            } else if (f.getName().endsWith(".class")) {
                String rel = root.toURI().relativize(f.toURI()).getPath();
                into.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            }
        }
    }

    private static Object unsafe;

    /** sun.misc.Unsafe#shouldBeInitialized: tells whether a class is initialised without doing it. */
    private static java.lang.reflect.Method shouldBeInitialized() throws ReflectiveOperationException {
        Class<?> u = Class.forName("sun.misc.Unsafe");
        Field f = u.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        unsafe = f.get(null);
        return u.getMethod("shouldBeInitialized", Class.class);
    }
}
