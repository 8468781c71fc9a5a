/*
 * Checks that AppApiLoadService loads an app class from its jar, returns the same instance on
 * later calls, and gives null for a class it can't construct.
 */
package gt.appgw.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AppApiLoadServiceTest {
    static final String DEMO = "gt.appgw.example.demo.DemoApp";

    static AppApi load(String className) {
        return AppApiLoadService.getAppApi("demo", "target/apps", "demo-app.jar", className, null, null, 2000, 2000, AppApiFactoryTest.EXTRA);
    }

    @Test
    void loadsTheAppFromItsJarOnce() {
        // The demo class isn't on the test class path, so a successful load can only have come
        // from the jar.
        assertThrows(ClassNotFoundException.class, () -> Class.forName(DEMO));
        AppApi app = load(DEMO);
        assertEquals(DEMO, app.getClass().getName());
        assertEquals("demo", app.getAppID());
        assertSame(app, load(DEMO));
    }

    @Test
    void givesNullWhenTheClassIsMissingOrHasNoSixArgumentConstructor() {
        assertNull(load("gt.appgw.example.demo.NoSuchApp"));
        // AppApiTest exists but has only its no-argument constructor.
        assertNull(load(AppApiTest.class.getName()));
    }
}
