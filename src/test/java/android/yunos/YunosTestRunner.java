package android.yunos;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The project's Robolectric runner. Robolectric instruments every class under android.*, and
 * that doubles the stack frames that LogEx counts; this runner leaves the project's own
 * packages uninstrumented, as they run on a device.
 */
public class YunosTestRunner extends RobolectricTestRunner {

    public YunosTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentPackage("android.yunos")
                .doNotInstrumentPackage("android.view.animation.yunos")
                .build();
    }
}
