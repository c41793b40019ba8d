/*
 * Hosts a browser on the mobile Facebook site and turns media on its pages into downloads.
 * setupWebView configures the WebView and registers this fragment as the JavaScript object
 * FBDownloader. On every resource load and page finish, it loads two strings from the native FFF
 * method with a localized label filled in. Page code can then call processImage or processVideo,
 * which run on the UI thread and act only while a Facebook page is shown. These calls enqueue
 * DownloadManager requests into Downloads/Facebook Downloader and record each id in MyApp, or hand
 * the video to PlayerActivity.
 */
package com.jalnedor.codec.facebookdownloader.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appbrain.AppBrainBanner;
import com.cocosw.bottomsheet.BottomSheet;
import com.jalnedor.codec.facebookdownloader.MyApp;
import com.jalnedor.codec.facebookdownloader.PlayerActivity;
import com.jalnedor.codec.facebookdownloader.R;
import com.jalnedor.codec.facebookdownloader.media.AppUtils;
import com.google.android.gms.ads.MobileAds;

public class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    DownloadManager downloadManager;
    WebView webView;
    SwipeRefreshLayout swipeLayout;
    ProgressBar progressBar;
    AppBrainBanner appBrainBanner;

    /**
     * Called from onCreateView and again from onLowMemory; each call ends by loading the start
     * page, which replaces the current page. LOAD_CACHE_ELSE_NETWORK serves any cached copy, even
     * an expired one, before it goes to the network.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.setScrollbarFadingEnabled(true);
        // Hardware layer from KitKat (API 19) on, software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Back steps through the WebView history; returning false when there is no history lets
        // the activity handle the key as usual.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // Exposes the @JavascriptInterface methods of this fragment to every page the WebView
        // loads, under the name FBDownloader; showsFacebookPage limits what those calls do.
        webView.addJavascriptInterface(this, "FBDownloader");
        // progressBar follows each progress value and hides at 100; onPageStarted shows it again
        // for the next page.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Any exception is dropped, such as the IllegalStateException that getString
                // throws once the fragment is detached, so a failed injection never stops page
                // loading.
                try {
                    // The output of FFF for each string resource has its placeholder replaced by
                    // the translated button label and is loaded into the current page. This
                    // repeats for every resource the page loads, not just once per page.
                    view.loadUrl(FFF(getString(R.string.dddvi)).replace("$$Download$$Video$$", getString(R.string.download_video)));
                    view.loadUrl(FFF(getString(R.string.dddim)).replace("$$Download$$Image$$", getString(R.string.download_image)));
                } catch (Exception e) {
                    //Nothing
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is also hidden here, so it goes away even when no progress of exactly
                // 100 was reported.
                progressBar.setVisibility(View.GONE);
                try {
                    view.loadUrl(FFF(getString(R.string.dddvi)).replace("$$Download$$Video$$", getString(R.string.download_video)));
                    view.loadUrl(FFF(getString(R.string.dddim)).replace("$$Download$$Image$$", getString(R.string.download_image)));
                } catch (Exception e) {
                    //Nothing
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Intent links and YouTube links are not loaded in the WebView
                String host = Uri.parse(url).getHost();
                if (!url.startsWith("intent")
                        && (host == null || (!host.contains("youtube") && !host.contains("youtu.be")))) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl("https://m.facebook.com");
    }

    /**
     * Declared native, so its body is in native code; its input is a string resource and its
     * result goes straight to loadUrl.
     */
    public native String FFF(String encString);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.main_fragment, container, false);
        webView = myFragmentView.findViewById(R.id.web_view);
        swipeLayout = myFragmentView.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        progressBar = myFragmentView.findViewById(R.id.progressBar);
        appBrainBanner = myFragmentView.findViewById(R.id.app_brain_banner);
        if (MyApp.getInstance().isAdFree()) {
            appBrainBanner.setVisibility(View.GONE);
        }
        setupWebView();
        webView.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        return myFragmentView;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // downloadManager is only set when getActivity() is non-null at this point. processImage and
        // processVideo use it to enqueue.
        if (getActivity() != null) {
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        webView.reload();
        swipeLayout.setRefreshing(false);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onLowMemory() {
        super.onLowMemory();
        webView.clearCache(true);
        webView.destroyDrawingCache();
        setupWebView();
        System.gc();
    }

    /**
     * Bridge calls arrive on a WebView background thread, so the work is posted to the UI thread,
     * where the WebView and other views may be used; getActivity() must be non-null when the call
     * arrives.
     */
    @JavascriptInterface
    public void processImage(final String imageURL) {
        getActivity().runOnUiThread(() -> {
            if (!showsFacebookPage()) {
                return;
            }
            // On Android 6.0 and up without storage permission, the call only requests it with
            // request code 0 and nothing is downloaded; the user has to trigger the download again
            // after granting it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                if (!AppUtils.appFolderExists()) {
                    AppUtils.createAppFolder();
                }
                String updated = imageURL.replace("url(%22", "").replace("%22)", "");
                String imgUrl = updated.trim().replace("url(", "").trim().replace(")", "");
                String[] pathSegments = imgUrl.trim().split("/");
                String[] nameAndQuery = pathSegments[pathSegments.length - 1].split("\\?");
                // Strings that AppUtils.isHttpUrl rejects are ignored with no message.
                if (AppUtils.isHttpUrl(imgUrl.trim())) {
                    Uri uri = Uri.parse(imgUrl.trim());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("Image Downloading " + nameAndQuery[0]);
                    MyApp.getInstance().trackEvent("DownloadImage", "startDownload", nameAndQuery[0]);
                    request.setVisibleInDownloadsUi(true);
                    // Saved under the public Downloads directory in a Facebook Downloader folder
                    // and named after the image; the download is listed in the system Downloads
                    // app.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Facebook Downloader/" + nameAndQuery[0]);
                    // enqueue returns the download id, which is added to the list that MyApp
                    // keeps.
                    MyApp.getInstance().getDownloadIds().add(downloadManager.enqueue(request));
                }
            }
        });
    }

    /**
     * Works like processImage, but shows a bottom sheet built from R.menu.menu: one choice
     * downloads videoURL to storage and the other plays it in PlayerActivity. Both choices sit
     * behind the same Facebook-page and permission checks.
     */
    @JavascriptInterface
    public void processVideo(final String videoURL, final String videoHQURL) {
        getActivity().runOnUiThread(() -> {
            if (!showsFacebookPage()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                if (!AppUtils.appFolderExists()) {
                    AppUtils.createAppFolder();
                }
                BottomSheet.Builder bottomSheetBuilder = new BottomSheet.Builder(getActivity()).title(getString(R.string.download_types)).sheet(R.menu.menu);
                bottomSheetBuilder.listener((dialog, which) -> {
                    switch (which) {

                        //Download Video in SD Card
                        case R.id.download_sd:
                            if (AppUtils.isHttpUrl(videoURL)) {
                                Uri uri = Uri.parse(videoURL);
                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setAllowedOverRoaming(false);
                                // videoHQURL is used only for the title, the analytics label and
                                // the file name (without its query). The download itself fetches
                                // videoURL.
                                request.setTitle("Video Downloading " + videoHQURL);
                                MyApp.getInstance().trackEvent("DownloadVideo", "startDownload", videoHQURL);
                                request.setVisibleInDownloadsUi(true);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Facebook Downloader/" + fileNameOf(videoHQURL.split("\\?")[0]) + ".mp4");
                                MyApp.getInstance().getDownloadIds().add(downloadManager.enqueue(request));
                                Log.i("WEBVIEWJS", videoHQURL);
                            }
                            break;

                        //Play Video in Player
                        case R.id.watch_video:
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            intent.putExtra("url", videoURL);
                            getActivity().startActivity(intent);
                            break;
                    }
                });
                bottomSheetBuilder.show().setOnShowListener(dialog -> {
                    //Nothing
                });
            }
        });
    }

    /**
     * Links to other sites open in this same view, so the bridge acts only while a Facebook page
     * is shown.
     */
    private boolean showsFacebookPage() {
        // String.valueOf turns a null URL into "null", whose parsed host is null, so having no
        // page gives false. Example: "m.facebook.com" passes through endsWith and "facebook.com"
        // through equals, while "notfacebook.com" fails both.
        String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
        return host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"));
    }

    /**
     * Replacing both kinds of slash keeps the whole URL as one file name rather than creating
     * nested folders.
     */
    private static String fileNameOf(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // webView is null after this, so nothing may use it once the fragment is destroyed.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
