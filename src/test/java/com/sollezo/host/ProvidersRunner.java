package com.sollezo.host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that makes Robolectric create every enabled &lt;provider&gt; of the manifest
 * (highest initOrder first) after Application.attachBaseContext and before Application.onCreate,
 * as a device does. Robolectric 4.18.1 has this code (AndroidTestEnvironment.installContentProviders)
 * but its switch setInstallContentProviders(boolean) defaults to false and nothing public sets it.
 * Library singletons that the providers create are reset before every test by
 * ResetLibrarySingletonsPlugin (META-INF/services), whatever the runner.
 */
public class ProvidersRunner extends RobolectricTestRunner {
    public ProvidersRunner(Class<?> testClass) throws InitializationError { super(testClass); }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        setInstallContentProviders(sandbox, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        // the switch lives in the sandbox's test environment, which tests run by the stock runner share
        setInstallContentProviders(getSandbox(method), false);
    }

    private static void setInstallContentProviders(Sandbox sandbox, boolean on) {
        try {
            Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
            env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric changed: no AndroidTestEnvironment.setInstallContentProviders", e);
        }
    }
}
