// Stand-in for the IMA SDK's AdsLoader, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Requests ads: requestAds reads the ad tag URL (file: or http:) on a background thread as a VAST
 * document and takes the first Ad (its id, AdTitle and Linear Duration) as one pre-roll. The
 * outcome is posted to the main looper: an AdsManager for that pre-roll to each loaded listener,
 * or, when the tag can't be read or holds no usable Ad, an AdError to each error listener.
 * Listeners are looked up when the post runs, so ones removed before then are not called.
 */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private static final int TIMEOUT_MS = 10000;
    private static final Pattern DURATION = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?");

    private final Context context;
    private final ImaSdkSettings settings = new ImaSdkSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private volatile boolean contentCompleted;

    AdsLoader(Context context) {
        this.context = context;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        if (!loadedListeners.contains(listener)) {
            loadedListeners.add(listener);
        }
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public ImaSdkSettings getSettings() {
        return settings;
    }

    /** Only recorded: the stand-in has no post-rolls to play. */
    public void contentComplete() {
        contentCompleted = true;
    }

    public void requestAds(AdsRequest request) {
        final String adTagUrl = request.getAdTagUrl();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Ad ad = null;
                String error = null;
                try {
                    ad = readAd(adTagUrl);
                } catch (AdTagException e) {
                    error = e.getMessage();
                } catch (Exception e) {
                    error = "Could not read ad tag " + adTagUrl + ": " + e;
                }
                final Ad loadedAd = ad;
                final String reason = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedAd != null) {
                            deliverAd(loadedAd);
                        } else {
                            deliverError(reason);
                        }
                    }
                });
            }
        }, "AdsLoader-requestAds");
        reader.setDaemon(true);
        reader.start();
    }

    private void deliverAd(Ad ad) {
        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(ad));
        for (AdsLoadedListener listener : loadedListeners) {
            // A listener removed by an earlier one during this loop is skipped.
            if (loadedListeners.contains(listener)) {
                listener.onAdsManagerLoaded(event);
            }
        }
    }

    private void deliverError(String reason) {
        AdErrorEvent event = new AdErrorEvent(new AdError(reason));
        for (AdErrorEvent.AdErrorListener listener : errorListeners) {
            if (errorListeners.contains(listener)) {
                listener.onAdError(event);
            }
        }
    }

    /** Reads the VAST document at adTagUrl; its first Ad becomes a pre-roll (offset 0). */
    static Ad readAd(String adTagUrl) throws Exception {
        if (adTagUrl == null || adTagUrl.trim().isEmpty()) {
            throw new AdTagException("No ad tag URL given");
        }
        Document document;
        URLConnection connection = new URL(adTagUrl.trim()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Parse errors become the exception's message instead of being printed.
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(in);
        }

        NodeList ads = document.getElementsByTagName("Ad");
        if (ads.getLength() == 0) {
            throw new AdTagException("Ad tag " + adTagUrl + " holds no Ad");
        }
        Element adElement = (Element) ads.item(0);
        String adId = adElement.hasAttribute("id") ? adElement.getAttribute("id") : null;
        String title = firstText(adElement, "AdTitle");

        NodeList linears = adElement.getElementsByTagName("Linear");
        String durationText = linears.getLength() == 0
                ? null : firstText((Element) linears.item(0), "Duration");
        if (durationText == null) {
            throw new AdTagException("Ad " + adId + " in " + adTagUrl + " has no Linear Duration");
        }
        double duration = parseDuration(durationText);
        if (duration < 0) {
            throw new AdTagException("Ad " + adId + " in " + adTagUrl
                    + " has an unreadable Duration: " + durationText);
        }
        return new Ad(adId, title, duration, new AdPodInfo(0f));
    }

    private static String firstText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent().trim();
    }

    /** hh:mm:ss or hh:mm:ss.mmm to seconds; -1 when the text has neither form. */
    static double parseDuration(String text) {
        Matcher m = DURATION.matcher(text.trim());
        if (!m.matches()) {
            return -1;
        }
        double seconds = Integer.parseInt(m.group(1)) * 3600
                + Integer.parseInt(m.group(2)) * 60
                + Integer.parseInt(m.group(3));
        if (m.group(4) != null) {
            seconds += Double.parseDouble("0" + m.group(4));
        }
        return seconds;
    }

    /** A tag that was read but is not a usable VAST pre-roll; its message is the reason. */
    private static class AdTagException extends Exception {
        AdTagException(String message) {
            super(message);
        }
    }
}
