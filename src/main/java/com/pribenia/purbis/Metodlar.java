/*
 * Small static helpers used by MainActivity: a line-break stripper for server replies, and the
 * writer that appends a purchase to the numbered preference slots.
 */
package com.pribenia.purbis;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Metodlar
{
    /**
     * Removes LF and CR only, wherever they occur: "ab\r\n" becomes "ab", while spaces and tabs
     * stay.
     */
    public static String Bosluklari_Temizle(String metin){
        return metin.replace("\n","").replace("\r","");
    }

    public static void satilanlari_hafizaya_at(
            String alinan_paket,
            String alinan_order_id,
            String alinan_token,
            String android_id,
            Context uygulama_arayuzu){

        SharedPreferences kayit_yoneticisi;
        SharedPreferences.Editor kayit_yoneticisi_editoru;

        kayit_yoneticisi = PreferenceManager.getDefaultSharedPreferences(uygulama_arayuzu);
        kayit_yoneticisi_editoru = kayit_yoneticisi.edit();

        boolean zaten_kayitli = false;
        // The next free slot is last_pay_id + 1. With last_pay_id 2, the scan checks slots 1 to 3;
        // if the token is new, it writes slot 3 as unconfirmed and unconsumed and stores 3 as the
        // count. A duplicate token writes nothing.
        int toplam = kayit_yoneticisi.getInt("last_pay_id", 0) + 1;

        for(int i=1;i<=toplam;i++)
        {
            if(kayit_yoneticisi.getString("pay_token_"+i,"-").equals(alinan_token))
            {
                zaten_kayitli = true;
            }
        }

        if(zaten_kayitli == false)
        {
            kayit_yoneticisi_editoru.putBoolean("pay_state_"+toplam, false);
            kayit_yoneticisi_editoru.putBoolean("pay_consume_"+toplam, false);
            kayit_yoneticisi_editoru.putString("pay_m_id_"+toplam,Locale.getDefault().getCountry());
            kayit_yoneticisi_editoru.putString("pay_m_aid_"+toplam,android_id);
            kayit_yoneticisi_editoru.putString("pay_sku_"+toplam,alinan_paket);
            kayit_yoneticisi_editoru.putString("pay_orderid_"+toplam,alinan_order_id);
            kayit_yoneticisi_editoru.putString("pay_token_"+toplam,alinan_token);
            kayit_yoneticisi_editoru.putInt("last_pay_id", toplam);
            kayit_yoneticisi_editoru.commit();
        }
    }
}
