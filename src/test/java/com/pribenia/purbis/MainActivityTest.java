package com.pribenia.purbis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.app.Sunucu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private Sunucu sunucu;
    private SharedPreferences kayitlar;
    private MainActivity ekran;

    @Before
    public void hazirla() throws Exception
    {
        sunucu = new Sunucu();
        BillingClient.resetStore();
        kayitlar = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        kayitlar.edit().putString("sunucu_adresi", sunucu.adres()).commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "cihaz-1");
    }

    @After
    public void kapat()
    {
        sunucu.durdur();
    }

    private MainActivity baslat(Intent intent)
    {
        ekran = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ilerle(300);
        return ekran;
    }

    private MainActivity baslat()
    {
        return baslat(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static void ilerle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, letting the requests to the server finish. */
    private static void bekle(BooleanSupplier kosul) throws InterruptedException
    {
        for (int i = 0; i < 300 && !kosul.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            ilerle(20);
        }
        assertTrue(kosul.getAsBoolean());
    }

    private Golge_WebView sayfa()
    {
        return Shadow.extract(ekran.tarayici);
    }

    private WebViewClient istemci()
    {
        return sayfa().getWebViewClient();
    }

    private Web_Kopru kopru()
    {
        return (Web_Kopru) sayfa().getJavascriptInterface("mobilapp");
    }

    private int sayfaya_gelen(String url)
    {
        return Collections.frequency(sayfa().yuklenenler, url);
    }

    private void slot_yaz(int no, String token)
    {
        kayitlar.edit().putInt("last_pay_id", no).putString("pay_token_" + no, token).putString("pay_sku_" + no, "com.purbis.weekly_1")
                .putBoolean("pay_state_" + no, false).putBoolean("pay_consume_" + no, true).commit();
    }

    @Test
    public void acilista_giris_bilgileri_gonderilir()
    {
        baslat();

        assertTrue(ekran.tarayici.getSettings().getJavaScriptEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ekran.getRequestedOrientation());
        assertEquals(sunucu.adres() + "/oturum/Android_Girisi", sayfa().post_adresi);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(sayfa().post_govdesi, sayfa().post_govdesi.matches(
                "firebase_id=" + token + "&android_id=cihaz-1&dil=en&ulke=US&dakika_farki=-?\\d+&ver=12"));
    }

    @Test
    public void bildirim_islemi_sayfaya_bir_kez_verilir()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("islem", "a'b c");
        baslat(intent);

        istemci().onPageFinished(ekran.tarayici, "https://app.example/");
        istemci().onPageFinished(ekran.tarayici, "https://app.example/");

        assertEquals(1, sayfaya_gelen("javascript:bildirim_islem('a\\u0027b\\u0020c')"));
    }

    @Test
    public void bildirim_islemi_yoksa_ya_da_bossa_tire_verilir()
    {
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("islem", "")})
        {
            baslat(intent);
            istemci().onPageFinished(ekran.tarayici, "https://app.example/");
            assertEquals(1, sayfaya_gelen("javascript:bildirim_islem('-')"));
        }
    }

    @Test
    public void sayfa_yuklenirken_logo_gorunur()
    {
        baslat();

        istemci().onPageStarted(ekran.tarayici, "https://app.example/", null);
        assertEquals(View.VISIBLE, ekran.gecis_logosu.getVisibility());
        istemci().onPageFinished(ekran.tarayici, "https://app.example/");
        assertEquals(View.GONE, ekran.gecis_logosu.getVisibility());
    }

    @Test
    public void cikis_baglantisi_acilmaz()
    {
        baslat();

        assertTrue(istemci().shouldOverrideUrlLoading(ekran.tarayici, sunucu.adres() + "/oturum/cikis_yap?x=1"));
        assertFalse(istemci().shouldOverrideUrlLoading(ekran.tarayici, sunucu.adres() + "/oturum/profil"));

        // An outside site opens in the browser, away from the page bridge.
        assertTrue(istemci().shouldOverrideUrlLoading(ekran.tarayici, "https://baska.example/sayfa"));
        assertEquals("https://baska.example/sayfa", shadowOf(ekran).getNextStartedActivity().getDataString());
    }

    @Test
    public void yukleme_hatasinda_bilgi_ekrani_acilir()
    {
        baslat();

        istemci().onPageFinished(ekran.tarayici, "https://app.example/");
        istemci().onReceivedError(ekran.tarayici, WebViewClient.ERROR_HOST_LOOKUP, "yok", "https://app.example/");

        assertTrue(sayfa().getLastLoadData().data.contains("<body></body>"));
        assertEquals(View.VISIBLE, ekran.gecis_logosu.getVisibility());
        Intent acilan = shadowOf(ekran).getNextStartedActivity();
        assertEquals(BilgiActivity.class.getName(), acilan.getComponent().getClassName());
        BilgiActivity bilgi = Robolectric.buildActivity(BilgiActivity.class, acilan).setup().get();
        assertTrue(bilgi.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void geri_tusu_sayfaya_iletilir()
    {
        baslat();

        ekran.onBackPressed();

        assertEquals("javascript:geri()", sayfa().getLastLoadedUrl());
        assertFalse(ekran.isFinishing());
    }

    @Test
    public void sayfadan_satis_akisi_baslar()
    {
        baslat();
        ilerle(3000);

        kopru().satis_yap("42", "com.purbis.weekly_1");
        kopru().satis_yap("42", "com.purbis.weekly_1");
        ilerle(10);
        List<BillingFlowParams> akislar = BillingClient.launchedFlows();
        assertEquals(1, akislar.size());
        assertEquals("42", akislar.get(0).getObfuscatedAccountId());
        assertEquals("com.purbis.weekly_1", akislar.get(0).getSkuDetails().getSku());

        ilerle(3000);
        kopru().satis_yap("42", "com.purbis.yok");
        ilerle(3000);
        kopru().satis_yap("43", "com.purbis.monthly_add");
        ilerle(10);
        assertEquals(2, BillingClient.launchedFlows().size());
        assertEquals(0, kayitlar.getInt("last_pay_id", 0));
    }

    @Test
    public void odenen_satis_saklanir_yuklenir_ve_tuketilir() throws Exception
    {
        baslat();
        ilerle(3000);

        BillingClient.setNextFlowState(Purchase.PurchaseState.PURCHASED);
        kopru().satis_yap("42", "com.purbis.weekly_2");
        bekle(() -> sayfaya_gelen("javascript:odeme_tamamlandi()") == 1 && kayitlar.getBoolean("pay_consume_1", false));

        String token = kayitlar.getString("pay_token_1", "-");
        assertEquals(1, kayitlar.getInt("last_pay_id", 0));
        assertEquals("com.purbis.weekly_2", kayitlar.getString("pay_sku_1", "-"));
        assertEquals("com.purbis.weekly_2", sunucu.kayitlar.get(token).get("sku"));
        assertEquals("cihaz-1", sunucu.kayitlar.get(token).get("android_id"));
    }

    @Test
    public void bekleyen_ve_basarisiz_satislar_saklanmaz()
    {
        baslat();
        ilerle(3000);

        BillingClient.setNextFlowState(Purchase.PurchaseState.PENDING);
        kopru().satis_yap("42", "com.purbis.weekly_2");
        ilerle(3000);
        kopru().satis_yap("42", "com.purbis.weekly_2");
        ilerle(3000);

        assertEquals(2, BillingClient.launchedFlows().size());
        assertEquals(0, kayitlar.getInt("last_pay_id", 0));
    }

    @Test
    public void bilinen_token_bir_kez_saklanir_yeni_token_sonraki_slota_gider()
    {
        android.content.Context baglam = RuntimeEnvironment.getApplication();
        Metodlar.satilanlari_hafizaya_at("com.purbis.weekly_1", "GPA.1", "t1", "cihaz-1", baglam);
        Metodlar.satilanlari_hafizaya_at("com.purbis.weekly_1", "GPA.1", "t1", "cihaz-1", baglam);
        Metodlar.satilanlari_hafizaya_at("com.purbis.weekly_3", "GPA.2", "t2", "cihaz-1", baglam);

        assertEquals(2, kayitlar.getInt("last_pay_id", 0));
        assertEquals("t2", kayitlar.getString("pay_token_2", "-"));
        assertEquals("com.purbis.weekly_3", kayitlar.getString("pay_sku_2", "-"));
        assertFalse(kayitlar.getBoolean("pay_state_2", true));
    }

    @Test
    public void onay_dongusu_sunucunun_bildigi_tokeni_onaylar() throws Exception
    {
        slot_yaz(1, "bilinmeyen");
        slot_yaz(2, "bilinen");
        sunucu.kayitlar.put("bilinen", Collections.singletonMap("token", "bilinen"));
        baslat();

        bekle(() -> kayitlar.getBoolean("pay_state_2", false));
        assertFalse(kayitlar.getBoolean("pay_state_1", true));
        assertEquals(0, sayfaya_gelen("javascript:odeme_tamamlandi()"));
    }

    @Test
    public void kurulumda_abonelik_saklanir_ve_sonraki_kurulumda_tuketilir() throws Exception
    {
        BillingClient.addAcknowledgedSubscription("com.purbis.monthly_1");
        baslat();

        bekle(() -> kayitlar.getInt("last_pay_id", 0) == 1 && !sunucu.kayitlar.isEmpty());
        assertEquals("com.purbis.monthly_1", kayitlar.getString("pay_sku_1", "-"));
        assertFalse(kayitlar.getBoolean("pay_consume_1", true));

        baslat();
        bekle(() -> kayitlar.getBoolean("pay_consume_1", false));
    }

    @Test
    public void geri_yukleme_gecmisi_saklar_ve_yukler() throws Exception
    {
        baslat();
        ilerle(3000);
        BillingClient.setNextFlowState(Purchase.PurchaseState.PURCHASED);
        kopru().satis_yap("42", "com.purbis.weekly_3");
        bekle(() -> kayitlar.getBoolean("pay_consume_1", false));
        String token = kayitlar.getString("pay_token_1", "-");
        kayitlar.edit().clear().commit();
        sunucu.kayitlar.clear();

        kopru().satilanlari_geri_yukle();
        bekle(() -> sunucu.kayitlar.containsKey(token));

        assertEquals("GPA.RESTORE-OLD-PAYMENTS", kayitlar.getString("pay_orderid_1", "-"));
        assertEquals("GPA.RESTORE-OLD-PAYMENTS", sunucu.kayitlar.get(token).get("order_id"));
    }

    @Test
    public void yukleme_ve_onay_birlikteyken_her_cevap_kendi_islemine_gider() throws Exception
    {
        List<Runnable> bekleyenler = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(bekleyenler::add);
        slot_yaz(1, "yeni");
        baslat();
        kopru().satilanlari_geri_yukle();
        ilerle(200);

        // The check of the loop started first; the server gets the upload first.
        assertEquals(2, bekleyenler.size());
        bekleyenler.get(1).run();
        bekleyenler.get(0).run();
        ilerle(10);

        assertEquals(1, sayfaya_gelen("javascript:odeme_tamamlandi()"));
        assertTrue(kayitlar.getBoolean("pay_state_1", false));
    }
}
