/*
 * A JUnit 4 runner that loads the test class anew for every test method, so the game's statics
 * start from their initial values. A child class loader defines each dotless, default-package
 * class itself from the parent's .class bytes. Packaged classes, such as JUnit, MicroEmulator and
 * the JDK, come from the parent and stay shared. The headless emulator starts once, when this
 * runner class initializes.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test in a class loader of its own for the default package, so the game's static
 * state starts fresh every time, as on a phone that starts the MIDlet anew. MicroEmulator runs
 * headless on a 128x128 screen, set up once.
 */
public class Fresh extends BlockJUnit4ClassRunner {

    static {
        // Runs in the runner's static initializer, before the first test it runs.
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "128", "128"});
    }

    public Fresh(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Class<?> c = new ClassLoader(Fresh.class.getClassLoader()) {
                    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                        // A name with a dot belongs to a package and is delegated as usual.
                        if (name.indexOf('.') >= 0) {
                            return super.loadClass(name, resolve);
                        }
                        // Returns a class this loader has already defined, since defining the same
                        // name twice in one loader throws LinkageError.
                        synchronized (getClassLoadingLock(name)) {
                            Class<?> loaded = findLoadedClass(name);
                            if (loaded != null) {
                                return loaded;
                            }
                            // Only the bytes come from the parent, never its loaded class, so the
                            // parent's copy and its statics stay untouched.
                            try (InputStream in = getParent().getResourceAsStream(name + ".class")) {
                                if (in == null) {
                                    throw new ClassNotFoundException(name);
                                }
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                byte[] buffer = new byte[8192];
                                // Copies in 8 KB chunks until read returns -1 at the end of the
                                // stream.
                                for (int n; (n = in.read(buffer)) > 0;) {
                                    bytes.write(buffer, 0, n);
                                }
                                return defineClass(name, bytes.toByteArray(), 0, bytes.size());
                            } catch (java.io.IOException e) {
                                throw new ClassNotFoundException(name, e);
                            }
                        }
                    }
                }.loadClass(getTestClass().getName());
                try {
                    // The method is looked up by name on the fresh class, not taken from the
                    // FrameworkMethod, whose Method belongs to the parent's copy; this needs
                    // public test methods with no arguments.
                    c.getMethod(method.getName()).invoke(c.getDeclaredConstructor().newInstance());
                } catch (InvocationTargetException e) {
                    // Rethrows the test's own exception, so a failed assertion reports as a
                    // failure, not as a wrapped reflection error.
                    throw e.getCause();
                }
            }
        };
    }
}
