package com.branoza.federfarma;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric's runner with the host's part around each test (in AppHost, as the sandbox loads it): the stand-in
 * server runs and its address is set before the application is created, and the answers still on their way when
 * a test ends reach its app, before the next test's app (a new process on a device) starts.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        host(bootstrappedMethod, "server");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        host(bootstrappedMethod, "quiesce");
        super.afterTest(method, bootstrappedMethod);
    }

    private static void host(Method bootstrappedMethod, String step) {
        try {
            Class.forName(AppHost.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod(step).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(step, e);
        }
    }
}
