// Stand-in for the ExoPlayer 2.7 API interface ExoMediaDrm, written for this project.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm {

    /** A licence (key) request: the opaque request data and the URL it should go to, if any. */
    final class KeyRequest {
        private final byte[] data;
        private final String defaultUrl;

        public KeyRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    /** A device provisioning request: the opaque request data and the provisioning server URL. */
    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }
}
