/*
 * Checks which screen the app starts on: registration when no username is stored, with the server
 * address pointed at the test server's port and the Normal map type, and the main screen after
 * Registered.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;

import essentials.HttpMethods.HttpParams;
import essentials.SettingsSaver.SharedPreferenceProperties;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void WithoutUsernameOpensRegistration() {
        StartApp(RegistrationActivity.class);
        assertEquals("http://127.0.0.1:" + _server.GetPort(), HttpParams.SERVER_ADDRESS);
        assertEquals("Normal", SharedPreferenceProperties.GetMapType(_app));
    }

    @Test
    public void WithUsernameOpensMain() throws Exception {
        Registered();
        StartApp(MainActivity.class);
    }
}
