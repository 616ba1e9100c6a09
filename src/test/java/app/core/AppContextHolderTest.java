package app.core;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextHolderTest {

    @Test
    public void theManifestApplicationIsTheHolder() {
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getContext());
    }
}
