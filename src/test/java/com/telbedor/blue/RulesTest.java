/*
 * Unit checks that need only Robolectric's application, not the backend or any screen, so this
 * class does not extend AppTest. They cover the Gson model read from the settings file, the
 * defaults and round trips of AppConfig's preferences, the three endpoint URLs, and how
 * AppConfig.convertStreamToString splits lines.
 */
package com.telbedor.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.telbedor.blue.models.ServerModel;
import com.telbedor.blue.utilities.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void settingsJsonFillsTheModelAndMissingKeysStayNull() throws Exception {
        ServerModel model = new Gson().fromJson(Files.readString(Path.of(Host.SETTINGS)), ServerModel.class);
        assertEquals("Netherlands", model.getServers().get(0).getCountry());
        assertTrue(model.getServers().get(0).getConfig().contains("remote localhost 11194"));
        assertEquals("admob", model.getAppInfo().getAdMode());
        // locations[1] is the Germany entry, whose flag URL lies under the same files path that
        // getDomain returns.
        assertEquals("https://localhost:18443/files/flag_de.png", model.getAppInfo().getLocations().get(1).getFlag());

        // Keys absent from the JSON leave fields null, not empty: lists, nested lists and strings
        // alike.
        ServerModel empty = new Gson().fromJson("{\"app_info\":{}}", ServerModel.class);
        assertNull(empty.getServers());
        assertNull(empty.getAppInfo().getLocations());
        assertNull(empty.getAppInfo().getAdMode());
    }

    @Test
    public void preferencesStartAtTheirDefaultsAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so these are the values returned before
        // anything is saved. The flags are the strings "0" and "1", not booleans.
        assertEquals("0", AppConfig.isFromService(context));
        assertEquals("1", AppConfig.isShowRate(context));
        assertEquals("", AppConfig.getLastConfig(context));
        assertEquals(0L, AppConfig.getTimestamp(context));
        assertFalse(AppConfig.getVpnState(context));

        AppConfig.setFromService(context, "1");
        AppConfig.setShowRate(context, "0");
        AppConfig.setLastConfig(context, "remote localhost 11194");
        AppConfig.setTimestamp(context, 42L);
        AppConfig.setVpnState(context, true);
        AppConfig.setLastIp(context, "10.8.0.6");
        AppConfig.setCountry(context, "Germany");
        // Each setter's value reads back unchanged through its getter, including the last IP and
        // the country.
        assertEquals("10.8.0.6", AppConfig.getLastIp(context));
        assertEquals("Germany", AppConfig.getCountry(context));
        assertEquals("1", AppConfig.isFromService(context));
        assertEquals("0", AppConfig.isShowRate(context));
        assertEquals("remote localhost 11194", AppConfig.getLastConfig(context));
        assertEquals(42L, AppConfig.getTimestamp(context));
        assertTrue(AppConfig.getVpnState(context));
    }

    @Test
    public void endpointsDecodeToTheBackend() {
        // All three URLs share the backend's host and port; only the location one ends in a slash.
        assertEquals("https://localhost:18443/servers", AppConfig.getByRandom());
        assertEquals("https://localhost:18443/location/", AppConfig.getByLocation());
        assertEquals("https://localhost:18443/files/", AppConfig.getDomain());
    }

    @Test
    public void streamTextEndsEveryLineWithNewline() {
        // "\r\n" counts as one line break, and a last line without one still gets "\n": "a\r\nb"
        // becomes "a\nb\n".
        assertEquals("a\nb\n", AppConfig.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
    }
}
