package com.pribenia.purbis;

import android.webkit.JavascriptInterface;

/**
 * The page's bridge, window.mobilapp. Page calls arrive on a thread without a Looper, so each is
 * handed to MainActivity on the main thread through kopru_aktarici.
 */
public class Web_Kopru
{
    private final MainActivity ana_ekran;

    public Web_Kopru(MainActivity ana_ekran)
    {
        this.ana_ekran = ana_ekran;
    }

    @JavascriptInterface
    public void satis_yap(final String calisan_id, final String paket_sku)
    {
        ana_ekran.kopru_aktarici.post(new Runnable() {
            @Override
            public void run()
            {
                ana_ekran.satis_yap(calisan_id, paket_sku);
            }
        });
    }

    @JavascriptInterface
    public void satilanlari_geri_yukle()
    {
        ana_ekran.kopru_aktarici.post(new Runnable() {
            @Override
            public void run()
            {
                ana_ekran.satilanlari_geri_yukle();
            }
        });
    }
}
