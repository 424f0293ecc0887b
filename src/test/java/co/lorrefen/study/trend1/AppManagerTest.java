/*
 * Checks, on Robolectric's application, that AppManager keeps the profile across login and clears
 * it on logout, and that it keeps playback positions per video.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.lorrefen.study.trend1.util.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * JUnit creates a new test instance, and so a new AppManager, for each test method.
     */
    private final AppManager appManager = new AppManager(RuntimeEnvironment.getApplication());

    private List<String> profile() {
        return Arrays.asList(appManager.getUserId(), appManager.getProfileName(), appManager.getProfileEmail(),
                appManager.getProfileMobile(), appManager.getProfileImage());
    }

    @Test
    public void loginKeepsTheSavedProfileAndLogoutBlanksIt() {
        appManager.setUserId("42");
        appManager.setProfileName("Asha");
        appManager.setProfileEmail("asha@mail.test");
        appManager.setProfileMobile("9876543210");
        // Set through setUserImage but read back through getProfileImage.
        appManager.setUserImage("asha.png");

        appManager.setLoginStatus(true);
        assertTrue(appManager.isLogin());
        assertEquals(Arrays.asList("42", "Asha", "asha@mail.test", "9876543210", "asha.png"), profile());

        appManager.setLoginStatus(false);
        assertFalse(appManager.isLogin());
        // Logging out leaves empty strings, not nulls, in all five fields.
        assertEquals(Arrays.asList("", "", "", "", ""), profile());
    }

    @Test
    public void positionsAreKeptPerVideoAndTheOldestGoesPastTwenty() {
        // An id that was never stored reads as 0.
        assertEquals(0, appManager.getSeekTo("v0"));
        // Writes 22 ids, v0 to v21, with the values 1000 to 1021. The test then expects v0 to read
        // 0, while v1 and v21 keep 1001 and 1021.
        for (int i = 0; i <= 21; i++) {
            appManager.setSeekTo("v" + i, 1000L + i);
        }
        assertEquals(0, appManager.getSeekTo("v0"));
        assertEquals(1001, appManager.getSeekTo("v1"));
        assertEquals(1021, appManager.getSeekTo("v21"));
        assertEquals(0, appManager.getSeekTo("unknown"));
    }
}
