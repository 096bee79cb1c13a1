/*
 * Performs DRM provisioning and license requests for ExoPlayer by POSTing through HttpDataSource
 * instances from the supplied factory. Key requests go to licenseServerUrl with the stored key
 * request properties plus a forced octet-stream Content-Type. Provisioning appends the request
 * data to the default URL and sends an empty body. executePost follows up to five 307 or 308
 * redirects itself, using getRedirectUrl to read the Location header.
 */
package com.wb.videoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WBMediaDrmCallback implements MediaDrmCallback {
    private final HttpDataSource.Factory dataSourceFactory;
    /**
     * The setter stores the caller's map itself, so clearKeyRequestProperties then empties that
     * same map.
     */
    private Map<String, String> keyRequestProperties;
    private String licenseServerUrl;

    private static final int MAX_MANUAL_REDIRECTS = 5;

    public WBMediaDrmCallback(HttpDataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.keyRequestProperties = new HashMap<>();
    }

    public void setKeyRequestProperties(HashMap<String, String> keyRequestProperties) {
        this.keyRequestProperties = keyRequestProperties;
    }


    public void clearKeyRequestProperties() {
        this.keyRequestProperties.clear();
    }

    public String getLicenseServerUrl() {
        return licenseServerUrl;
    }

    public void setLicenseServerUrl(String licenseServerUrl) {
        this.licenseServerUrl = licenseServerUrl;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
            throws Exception {
        // The provisioning data is decoded as UTF-8 and appended after "&signedRequest="; the body
        // is empty and no extra headers are set.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        return executePost(dataSourceFactory, url, new byte[0], null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        Uri.Builder builder = Uri.parse(this.licenseServerUrl).buildUpon();

        Map<String, String> requestProperties = new HashMap<>();

        // The headers are copied into a fresh map so that the Content-Type override below never
        // changes the stored properties.
        requestProperties.putAll(keyRequestProperties);

        // Force Content-Type as 'octet-stream'.
        requestProperties.put("Content-Type","application/octet-stream");

        Uri uri = builder.build();

        try {
            // FileNotFoundException must be caught before IOException because it is a subclass; it
            // is rethrown as "License not found" without its cause.
            return executePost(dataSourceFactory, uri.toString(), request.getData(), requestProperties);
        }

        catch (FileNotFoundException e)
        {
            throw new IOException("License not found");
        }

        catch (IOException e) {
            throw new IOException("Error during license acquisition", e);
        }
        }

    /**
     * Headers are set once on a single data source and reused on every redirect, and the same body
     * is posted again to each redirect target.
     */
    private static byte[] executePost(HttpDataSource.Factory dataSourceFactory, String url, byte[] httpBody,
                                      Map<String, String> requestProperties) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        if (requestProperties != null) {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }

        int manualRedirectCount = 0;
        while (true) {
            DataSpec dataSpec = new DataSpec(
                    Uri.parse(url),
                    httpBody,
                    /* absoluteStreamPosition= */ 0,
                    /* position= */ 0,
                    /* length= */ C.LENGTH_UNSET,
                    /* key= */ null,
                    DataSpec.FLAG_ALLOW_GZIP);

            DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
            try {
                return Util.toByteArray(inputStream);
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                // For POST requests, the underlying network stack will not normally follow 307 or 308
                // redirects automatically. Do so manually here.
                boolean manuallyRedirect =
                        (e.responseCode == 307 || e.responseCode == 308)
                                && manualRedirectCount++ < MAX_MANUAL_REDIRECTS;
                // Other response codes, an exhausted redirect count, or a missing Location header
                // all rethrow the original exception.
                url = manuallyRedirect ? getRedirectUrl(e) : null;
                if (url == null) {
                    throw e;
                }

            } finally {
                // Runs on every pass, including the successful return, so each attempt's stream is
                // closed.
                Util.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Returns the first Location value, or null when there are no headers or the Location list is
     * absent or empty.
     */
    private static String getRedirectUrl(HttpDataSource.InvalidResponseCodeException exception) {
        Map<String, List<String>> headerFields = exception.headerFields;
        if (headerFields != null) {
            List<String> locationHeaders = headerFields.get("Location");
            if (locationHeaders != null && !locationHeaders.isEmpty()) {
                return locationHeaders.get(0);
            }
        }
        return null;
    }
}
