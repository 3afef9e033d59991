/*
 * Hosts the app's web front end in a WebView and handles Google Play purchases for it. Start-up
 * fetches a Firebase messaging token, then posts device and locale data to the server's login page
 * and starts a five-second loop that asks the server which stored purchases it has confirmed.
 * Purchases are stored through Metodlar as numbered preference slots (pay_token_i, pay_state_i,
 * pay_consume_i, counted by last_pay_id), reported to the server and consumed. Server replies set
 * pay_state_i and consume callbacks set pay_consume_i. Page scripts reach the activity through the
 * object registered as mobilapp, and the activity calls page functions through javascript: URLs.
 */
package com.pribenia.purbis;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    WebView tarayici;
    ImageView gecis_logosu;
    SharedPreferences kayit_yoneticisi;
    SharedPreferences.Editor kayit_yoneticisi_editoru;
    /**
     * Null until the token task succeeds; tarayici_baslat is called only after it has been set.
     */
    private String firebase_id=null;
    private String android_id="";
    public final Handler kopru_aktarici = new Handler();
    private BillingClient billing_client;
    /**
     * Set true only by a successful billing setup and false on disconnect; satilanlari_geri_yukle
     * skips the history query while it is false.
     */
    private boolean billing_client_durum;
    /**
     * elapsedRealtime of the last purchase flow that satis_yap let through; it starts at 0, so the
     * first call always passes.
     */
    private long tekrar_engelleyici=0;
    private List<String> paketler_listesi=new ArrayList<String>();
    /**
     * Filled by the Play reply in satilanlari_yukle; satis_yap launches a flow only for SKUs found
     * here, so it does nothing until that reply arrives.
     */
    private List<SkuDetails> paketlerin_detay_listesi=new ArrayList<SkuDetails>();
    /**
     * Tag read by each new WS_istegi when it is created; the code assigns it only local_save or
     * check_pay.
     */
    String calisacak_islem="";
    /**
     * The server's address, from the "sunucu_adresi" setting in default SharedPreferences.
     */
    String sunucu_adresi;
    /**
     * Sentinel: "--" means the launch intent's action has not yet been handed to the page;
     * onPageFinished replaces it on the first finished load.
     */
    private String bildirim_islemi="--";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Ortamın dikey kullanılacağını belirler
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Kayıt dosyalarını yükler
        kayit_yoneticisi = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor shared by the whole activity; every write below commits through it at once.
        kayit_yoneticisi_editoru = kayit_yoneticisi.edit();
        sunucu_adresi = kayit_yoneticisi.getString("sunucu_adresi", "https://app.example");

        //Tarayıcıyı bağlar ve javascript köprüsünü ekler
        tarayici = findViewById(R.id.tarayici);
        // The bridge object is given this activity and is visible to page scripts under the name
        // mobilapp.
        tarayici.addJavascriptInterface(new Web_Kopru(this),"mobilapp");

        gecis_logosu = findViewById(R.id.gecis_logosu);

        //Ayarları yapar
        tarayici.getSettings().setJavaScriptEnabled(true);
        tarayici.getSettings().setBuiltInZoomControls(true);
        tarayici.getSettings().setDisplayZoomControls(false);
        tarayici.getSettings().setSupportZoom(false);
        tarayici.getSettings().setUseWideViewPort(true);
        tarayici.getSettings().setLoadWithOverviewMode(true);
        tarayici.setInitialScale(63);
        tarayici.setWebChromeClient(new WebChromeClient());
        tarayici.setWebViewClient(new WebViewClient_());

        // Third-party cookies are allowed only from API 21, where the per-WebView setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {CookieManager.getInstance().setAcceptThirdPartyCookies(tarayici, true);}

        //Pakketlerimizi sisteme ekler
        paketler_listesi.add("com.purbis.weekly_1");
        paketler_listesi.add("com.purbis.weekly_2");
        paketler_listesi.add("com.purbis.weekly_3");
        paketler_listesi.add("com.purbis.weekly_add");
        paketler_listesi.add("com.purbis.monthly_1");
        paketler_listesi.add("com.purbis.monthly_2");
        paketler_listesi.add("com.purbis.monthly_3");
        paketler_listesi.add("com.purbis.monthly_add");

        //Ürünlerimizi Google marketden yükler
        billing_client_kur();

        //Cihaz kimliğini ve Firebase kimliğini alır
        android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        // The page load waits for this token; see firebase_id_getir.
        firebase_id_getir();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Results other than OK, such as a user cancel, and a null list are ignored; each
        // delivered purchase goes through the same recording and consuming path.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                //Satış sonrası işlemleri yapar
                satis_sonrasi_islemler(purchase);
            }
        }
    }

    /**
     * super is not called, so Back never closes the activity here; the page's geri() decides what
     * going back means.
     */
    @Override
    public void onBackPressed()
    {
        //Javascripte geri komutunu yollar
        tarayici.loadUrl("javascript:geri()");
    }

    private static String js_metni(String metin)
    {
        StringBuilder sonuc = new StringBuilder();
        for (int i = 0; i < metin.length(); i++)
        {
            char c = metin.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-')
            {
                sonuc.append(c);
            }
            else
            {
                sonuc.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sonuc.toString();
    }

    /**
     * Posts the device identity, language, country and UTC offset as a URL-encoded form body to
     * the server's Android_Girisi page. It must run after firebase_id is set: encoding null
     * throws, and the catch then sends an empty body.
     */
    public void tarayici_baslat(){

        // The raw offset ignores daylight saving. For UTC+3 it is 10,800,000 ms, which converts to
        // 180 minutes.
        int kullanici_ofseti =(new GregorianCalendar()).getTimeZone().getRawOffset();
        long kullanici_g_farki = TimeUnit.MINUTES.convert( kullanici_ofseti, TimeUnit.MILLISECONDS);

        String tarayici_ekle = "";
        try
        {
            tarayici_ekle += "firebase_id=" + URLEncoder.encode(firebase_id,"UTF-8");
            tarayici_ekle += "&android_id="+URLEncoder.encode(android_id,"UTF-8");
            tarayici_ekle += "&dil="+URLEncoder.encode(Locale.getDefault().getLanguage(),"UTF-8");
            tarayici_ekle += "&ulke="+URLEncoder.encode(Locale.getDefault().getCountry(),"UTF-8");
            tarayici_ekle += "&dakika_farki="+URLEncoder.encode(""+kullanici_g_farki,"UTF-8");
            tarayici_ekle += "&ver=" + URLEncoder.encode("12","UTF-8");
        }
        catch(Exception hata){ tarayici_ekle = ""; }

        // postUrl sends these bytes as a form POST, and the reply becomes the first page; its
        // finish triggers the notification hand-off in onPageFinished.
        tarayici.postUrl(sunucu_adresi + "/oturum/Android_Girisi", tarayici_ekle.getBytes());
    }


    /**
     * Waits 200 ms and then asks Firebase for the messaging token. A failed task or a thrown
     * exception calls this method again, so attempts repeat until one succeeds. Success stores the
     * token, loads the login page and starts the check_pay loop.
     */
    public void firebase_id_getir()
    {
        try
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task)
                        {
                            if (!task.isSuccessful()) {
                                //Firebase Id getiremediyse bir daha getir.
                                firebase_id_getir();
                            }
                            else
                            {
                                //Alınan firebase Id leri değişkene ekler.
                                firebase_id = task.getResult();
                                //Hareket planını başlatır
                                tarayici_baslat();
                                // A delay of 0 runs the first check on the next loop pass; the
                                // runnable then reposts itself every 5000 ms.
                                zamanla_kopru_aktarici.postDelayed(zamanla_kopru_aktarici_calistiricim, 0);
                            }
                        }
                    });

                }
            }, 200);
        }
        catch(Exception e)
        {
            firebase_id_getir();
        }


    }

    /**
     * Handler for the repeating check_pay poll; it is bound to the looper of the thread that
     * builds the activity.
     */
    Handler zamanla_kopru_aktarici = new Handler();
    /**
     * Each pass sends one check_pay request per stored purchase that is still unconfirmed
     * (pay_state_i false). The reply handler in WS_istegi then marks the slot confirmed, so a slot
     * stops being polled once the server returns its token. A slot with no pay_state key counts as
     * confirmed because the default is true.
     */
    Runnable zamanla_kopru_aktarici_calistiricim = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // last_pay_id is the highest slot number; slots run from 1 to it with no gaps,
                // because Metodlar only ever appends.
                int son_islem_id = kayit_yoneticisi.getInt("last_pay_id", 0);
                for(int i=1;i<=son_islem_id;i++)
                {
                    if(!kayit_yoneticisi.getBoolean("pay_state_"+i, true))
                    {
                        String ws_getir = sunucu_adresi + "/androidapi/check_pay?token=";
                        ws_getir += kayit_yoneticisi.getString("pay_token_"+i,"-");

                        // Each WS_istegi task keeps the value this field has when it is created,
                        // and treats its reply by it.
                        calisacak_islem="check_pay";
                        new WS_istegi().execute(ws_getir);
                    }
                }
            }
            catch (Exception hata){}

            // The repost sits outside the try, so a failing pass does not end the polling.
            zamanla_kopru_aktarici.postDelayed(this, 5000);
        }
    };

    private class WebViewClient_ extends WebViewClient
    {
        /**
         * Returning true drops navigation to any URL containing "oturum/cikis_yap"; URLs outside
         * the server open in the browser, away from the page bridge; the rest load in this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if(url.indexOf("oturum/cikis_yap")!=-1)
            {
                return true;
            }
            else if(!url.startsWith(sunucu_adresi + "/"))
            {
                // A link that no app on the device opens (tel:, mailto:) would crash the screen.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (Exception hata){}
                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            //Geçiş Logosunu Göster
            gecis_logosu.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            //Bildirim İşlemi Varsa Gerçekleştir
            if(bildirim_islemi=="--")
            {
                // Set before the intent is read, so later page loads skip this block even if the
                // lookup below throws.
                bildirim_islemi="-";

                try
                {
                    // getExtras() is null when the activity is started without extras; the
                    // resulting exception falls to the catch, which sets the default "-".
                    bildirim_islemi = getIntent().getExtras().getString("islem");
                    if(bildirim_islemi==null || bildirim_islemi.length()<1){
                        bildirim_islemi="-";
                    }
                }
                catch(Exception e)
                {
                    bildirim_islemi="-";
                }

                // Runs once per activity instance, on the first finished load. It hands the
                // notification's islem value, or "-", to the page's bildirim_islem, and js_metni
                // keeps the value inside the quotes.
                tarayici.loadUrl("javascript:bildirim_islem('"+js_metni(bildirim_islemi)+"')");
            }


            // Writes cookies to storage after each load: flush exists from API 22, and older
            // systems use CookieSyncManager instead.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

            //Geçiş logosunu kaldırır
            gecis_logosu.setVisibility(View.GONE);
        }

        /**
         * Replaces the failed page with an empty HTML document, keeps the loading logo shown over
         * it, and opens BilgiActivity on top.
         */
        @Override
        public void onReceivedError(WebView wview, int errorCode, String description, String failingUrl)
        {
            String errorHtml = "";
            errorHtml += "<html>";
            errorHtml += "<head>";
            errorHtml += "<meta charset=\"utf-8\">";
            errorHtml += "<title>Error</title>";
            errorHtml += "</head>";
            errorHtml += "<body>";
            errorHtml += "</body>";
            errorHtml += "</html>";

            tarayici.loadData(errorHtml, "text/html; charset=UTF-8", null);

            gecis_logosu.setVisibility(View.VISIBLE);

            Intent intent = new Intent(MainActivity.this,BilgiActivity.class);
            startActivity(intent);
        }
    }

    //SATIŞ VE ÖDEME İLE İLGİLİ İŞLEMLER
    //--------------------------------------------------------------------------------------------
    private void satilacaklari_yukle(){

        // Without a ready connection nothing is queried and the detail list stays as it was;
        // billing_client_kur calls this only after a successful setup.
        if(billing_client.isReady()){

            SkuDetailsParams tekli_listele = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(paketler_listesi)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            billing_client.querySkuDetailsAsync(tekli_listele,
                    new SkuDetailsResponseListener(){
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {

                            // On OK the whole list is replaced by the reply; other codes keep the
                            // previous list.
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                paketlerin_detay_listesi = skuDetailsList;
                            }
                        }
                    });
        }
    }

    /**
     * Builds the client with this activity as the purchase listener and connects it. On a
     * successful setup it loads product details, records and reports acknowledged
     * subscription-type purchases already owned, and consumes stored purchases not yet marked
     * consumed. The owned-purchase query and the consume pass run without waiting for each other.
     */
    private void billing_client_kur(){

        billing_client = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billing_client.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    billing_client_durum = true;
                    satilacaklari_yukle();
                    billing_client.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                                    // Only acknowledged purchases are recorded here. Metodlar
                                    // skips tokens that are already stored, so repeats on each
                                    // connection add no new slots.
                                    for(Purchase alinan : list)
                                    {
                                        if(alinan.isAcknowledged()){

                                            // Only the first SKU of each purchase is stored.
                                            Metodlar.satilanlari_hafizaya_at(
                                                    alinan.getSkus().get(0),
                                                    alinan.getOrderId(),
                                                    alinan.getPurchaseToken(),
                                                    android_id,
                                                    getApplicationContext());

                                            webservise_gonder();
                                        }
                                    }
                                }
                            });

                    satisi_tuket();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

                // Nothing reconnects here; the flag only makes satilanlari_geri_yukle skip its
                // history query.
                billing_client_durum = false;
            }
        });
    }

    /**
     * Starts the Play purchase dialog for paket_sku, tagged with calisan_id as the account ID.
     * Calls within 3000 ms of the last accepted one return at once: a second tap 1200 ms after the
     * first is dropped, and only accepted calls reset the timer. An SKU absent from the loaded
     * details starts nothing.
     */
    public void satis_yap(String calisan_id, String paket_sku){

        //Tekrarlanan satış isteklerini engeller
        if((SystemClock.elapsedRealtime()-tekrar_engelleyici)<3000){
            return;
        }

        tekrar_engelleyici = SystemClock.elapsedRealtime();

        //Ödeme Aşamasını Başlat
        for(SkuDetails pazardakiler : paketlerin_detay_listesi){

            if(paket_sku.equals(pazardakiler.getSku())){

                BillingFlowParams alinan_secenekler = BillingFlowParams
                        .newBuilder()
                        .setObfuscatedAccountId(calisan_id)
                        .setSkuDetails(pazardakiler)
                        .build();

                // The result arrives later in onPurchasesUpdated.
                billing_client.launchBillingFlow(this, alinan_secenekler);

                break;
            }
        }
    }

    /**
     * Handles one delivered purchase, acting only on the PURCHASED state, so pending purchases
     * wait for a later update. The purchase is stored and reported before it is consumed. If the
     * consume fails, the slot still has pay_consume false, and satisi_tuket asks again on the next
     * billing setup or restore.
     */
    private void satis_sonrasi_islemler(Purchase satis_sonucu){

        try {

            //Satış Sonrası İşlemleri Başlat
            if(satis_sonucu.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                //Hafızaya al
                Metodlar.satilanlari_hafizaya_at(
                        satis_sonucu.getSkus().get(0),
                        satis_sonucu.getOrderId(),
                        satis_sonucu.getPurchaseToken(),
                        android_id,
                        getApplicationContext());

                webservise_gonder();

                //Satışı tüketir
                ConsumeParams tuket_parametresi = ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(satis_sonucu.getPurchaseToken())
                        .build();

                billing_client.consumeAsync(tuket_parametresi,
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                                // Marks every slot holding the consumed token; other response
                                // codes leave pay_consume_i false.
                                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)
                                {
                                    int toplam = kayit_yoneticisi.getInt("last_pay_id", 0);
                                    for(int i=1;i<=toplam;i++)
                                    {
                                        if(kayit_yoneticisi.getString("pay_token_"+i,"-").equals(purchaseToken))
                                        {
                                            kayit_yoneticisi_editoru.putBoolean("pay_consume_"+i, true);
                                            kayit_yoneticisi_editoru.commit();
                                        }
                                    }
                                }
                            }
                        });
            }

        } catch (Exception e) { }
    }

    /**
     * Asks Play to consume each stored purchase whose pay_consume_i is false, using its stored
     * token; the callback marks the matching slot consumed. All requests go out without waiting
     * for replies, and any exception ends the pass silently.
     */
    void satisi_tuket() {

        try
        {
            int toplam = kayit_yoneticisi.getInt("last_pay_id", 0);
            for(int i=1;i<=toplam;i++)
            {
                if(!kayit_yoneticisi.getBoolean("pay_consume_"+i, false))
                {
                    //Tüketilmemiş satışı tüketir
                    ConsumeParams tuket_parametresi = ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(kayit_yoneticisi.getString("pay_token_"+i,"-"))
                            .build();


                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)
                            {
                                int toplam = kayit_yoneticisi.getInt("last_pay_id", 0);
                                for(int i=1;i<=toplam;i++)
                                {
                                    if(kayit_yoneticisi.getString("pay_token_"+i,"-").equals(purchaseToken))
                                    {
                                        kayit_yoneticisi_editoru.putBoolean("pay_consume_"+i, true);
                                        kayit_yoneticisi_editoru.commit();
                                    }
                                }
                            }
                        }
                    };

                    billing_client.consumeAsync(tuket_parametresi,consumeResponseListener);
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Restore path: resends unconfirmed purchases and retries pending consumes. Then, if billing
     * is connected, it records every in-app purchase in the Play history and reports each one.
     */
    public void satilanlari_geri_yukle(){

        //Yereldei ödemeleri www'ye yükler
        webservise_gonder();

        satisi_tuket();

        //Geçmiş satışları kontrol eder
        if(billing_client_durum == false){
            return;
        }

        PurchaseHistoryResponseListener cevaplayici = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {

                // Each history record is stored with a fixed order ID, and Metodlar skips tokens
                // already present. Each call to webservise_gonder schedules another pass over all
                // unconfirmed slots.
                for(PurchaseHistoryRecord gecmis_sayfasi : list){

                    try {

                        Metodlar.satilanlari_hafizaya_at(
                                gecmis_sayfasi.getSkus().get(0),
                                "GPA.RESTORE-OLD-PAYMENTS",
                                gecmis_sayfasi.getPurchaseToken(),
                                android_id,
                                getApplicationContext());

                        webservise_gonder();

                    } catch (Exception e) { }
                }
            }
        };

        billing_client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, cevaplayici);
    }
    /**
     * After 100 ms, sends one GPAY_v1_2 request per unconfirmed slot with the country, device ID,
     * SKU, order ID and token. Replies are tagged local_save, and any answer other than "0" runs
     * the page's odeme_tamamlandi. Server confirmation of the slot comes later through the
     * check_pay loop.
     */
    public void webservise_gonder(){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                try{

                    int toplam = kayit_yoneticisi.getInt("last_pay_id", 0);
                    for(int i=1;i<=toplam;i++)
                    {
                        if(!kayit_yoneticisi.getBoolean("pay_state_"+i, true))
                        {
                            String ws_getir = sunucu_adresi + "/androidapi/GPAY_v1_2?k_ulke=";
                            ws_getir += Locale.getDefault().getCountry();
                            ws_getir += "&android_id=";
                            ws_getir += android_id;
                            ws_getir += "&sku="+kayit_yoneticisi.getString("pay_sku_"+i,"-");
                            ws_getir += "&order_id="+kayit_yoneticisi.getString("pay_orderid_"+i,"-");
                            ws_getir += "&token="+kayit_yoneticisi.getString("pay_token_"+i,"-");

                            calisacak_islem="local_save";
                            new WS_istegi().execute(ws_getir);

                        }
                    }
                }
                catch (Exception hata){}
            }
        }, 100);

    }

    //DIŞA DÖNÜK İŞLEMLER
    //--------------------------------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    private class WS_istegi extends AsyncTask<String, String, String>
    {
        // The operation this request was started for; the activity's field changes with each new one.
        private final String calisacak_islem = MainActivity.this.calisacak_islem;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread: opens a default GET to params[0] and joins every line of the
         * body, each followed by "\n". Malformed URLs, I/O errors and HTTP error statuses
         * (getInputStream throws for these) return null after the connection and reader are
         * closed.
         */
        @Override
        protected String doInBackground(String... params)
        {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try
            {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line + "\n");
                }

                return buffer.toString();
            }
            catch (MalformedURLException e) { e.printStackTrace(); }
            catch (IOException e) { e.printStackTrace(); }
            finally
            {
                if (urlConnection != null) { urlConnection.disconnect(); }
                try { if (reader != null)
                {
                    reader.close();
                }}
                catch (IOException e) { e.printStackTrace(); }
            }

            return null;
        }

        /**
         * Runs on the main thread, so it may touch the WebView and preferences. Line breaks are
         * stripped before the reply is compared with "0", so "0\n" counts as "0".
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            //İstek başarısız olduysa yanıt yoktur
            if(result == null)
            {
                return;
            }

            if(calisacak_islem=="local_save")
            {
                if(!Metodlar.Bosluklari_Temizle(result).equals("0")){  tarayici.loadUrl("javascript:odeme_tamamlandi()"); }
            }
            else if(calisacak_islem=="check_pay")
            {
                // A check_pay reply other than "0" is taken as a confirmed token. For example, the
                // reply "tok1\n" marks every slot whose pay_token_i is "tok1" as pay_state true,
                // which removes it from both the polling loop and webservise_gonder.
                if(!Metodlar.Bosluklari_Temizle(result).equals("0"))
                {
                    int toplam = kayit_yoneticisi.getInt("last_pay_id", 0);
                    for(int i=1;i<=toplam;i++)
                    {
                        if(kayit_yoneticisi.getString("pay_token_"+i,"-").equals(Metodlar.Bosluklari_Temizle(result)))
                        {
                            kayit_yoneticisi_editoru.putBoolean("pay_state_"+i, true);
                            kayit_yoneticisi_editoru.commit();
                        }
                    }
                }
            }
        }
    }

}
