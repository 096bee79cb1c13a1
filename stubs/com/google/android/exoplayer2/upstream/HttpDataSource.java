// Stand-in for the ExoPlayer 2.7 API interface HttpDataSource, written for this project.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** A DataSource over HTTP, with request properties (headers). */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** Sets a header sent with every request this source opens. */
    void setRequestProperty(String name, String value);

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends IOException {

        public final int responseCode;
        /** The answer's headers; names compare case-insensitively. */
        public final Map<String, List<String>> headerFields;
        public final DataSpec dataSpec;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields,
                                            DataSpec dataSpec) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
            this.dataSpec = dataSpec;
        }
    }
}
