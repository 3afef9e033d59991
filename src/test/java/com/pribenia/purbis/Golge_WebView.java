package com.pribenia.purbis;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the page is asked to load and post; ShadowWebView keeps only the last URL and no
 * post.
 */
@Implements(WebView.class)
public class Golge_WebView extends ShadowWebView
{
    public final List<String> yuklenenler = new ArrayList<String>();
    public String post_adresi;
    public String post_govdesi;

    @Implementation
    @Override
    protected void loadUrl(String url)
    {
        super.loadUrl(url);
        yuklenenler.add(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData)
    {
        post_adresi = url;
        post_govdesi = new String(postData);
    }
}
