// Stand-in for the ExoPlayer 2.7 API class HttpMediaDrmCallback, written for this project.
package com.google.android.exoplayer2.drm;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs key requests to a fixed licence URL (or the request's own URL when it has one) with the
 * key request properties, and provisioning requests to their default URL.
 */
public class HttpMediaDrmCallback implements MediaDrmCallback {

    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        return post(request.getDefaultUrl(), request.getData(), new HashMap<String, String>());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        if (url == null || url.isEmpty()) {
            url = defaultLicenseUrl;
        }
        return post(url, request.getData(), keyRequestProperties);
    }

    private byte[] post(String url, byte[] body, Map<String, String> properties) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            dataSource.setRequestProperty(property.getKey(), property.getValue());
        }
        DataSpec dataSpec = new DataSpec(Uri.parse(url), body, 0, 0, C.LENGTH_UNSET, null,
                DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
        try {
            return Util.toByteArray(inputStream);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }
}
