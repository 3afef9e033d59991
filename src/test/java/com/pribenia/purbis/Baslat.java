/*
 * Points the app at a local Sunucu and a fixed device ID, builds MainActivity through its whole
 * start-up, then runs the main looper for a while so that server replies and posted work land
 * before the recording WebView shadow is read.
 */
package com.pribenia.purbis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import example.app.Sunucu;

/**
 * Starts the app under Robolectric as a device would, with the server stand-in, and prints what the
 * page got. Not part of the test run: mvn -q test -Dtest=Baslat
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat
{
    @Test
    public void baslat() throws Exception
    {
        Sunucu sunucu = new Sunucu();
        Application uygulama = RuntimeEnvironment.getApplication();
        // Committed before the activity is built, so the address is already in preferences when
        // the app starts.
        PreferenceManager.getDefaultSharedPreferences(uygulama).edit().putString("sunucu_adresi", sunucu.adres()).commit();
        // A fixed ANDROID_ID, which the login post carries as android_id.
        Settings.Secure.putString(uygulama.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1f8a3c2b7e9f40");

        MainActivity ekran = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 60 rounds of a 50 ms real sleep plus 100 ms of looper time give about 3 s of wall time
        // for the server's threads and 6 s of simulated main-thread time.
        for (int i = 0; i < 60; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        Golge_WebView sayfa = Shadow.extract(ekran.tarayici);
        System.out.println("POST " + sayfa.post_adresi + "\n     " + sayfa.post_govdesi);
        for (String adres : sayfa.yuklenenler)
        {
            System.out.println("LOAD " + adres);
        }
        // Stopped only after the output, so requests made during the loop above still get answers.
        sunucu.durdur();
    }
}
