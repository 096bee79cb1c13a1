// Stand-in for the ExoPlayer 2.7 API class DashMediaSource, written for this project.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A DASH stream. load() reads the MPD: the duration from mediaPresentationDuration (C.TIME_UNSET
 * without one), the DRM init data from the first cenc:pssh element (base64), the licence URL from
 * the first laurl element (any namespace; text or licenseUrl attribute), and the video format from
 * the first video Representation (bandwidth, width, height, frameRate, and the mime type of its
 * codecs, which the player checks against its decoders).
 */
public final class DashMediaSource implements MediaSource {

    /**
     * Unlike ExoPlayer's xs:duration parsing, this pattern has no year or month parts and no
     * leading sign, so a duration such as P1Y or -PT5S makes load() throw instead of giving a
     * value.
     */
    private static final Pattern DURATION = Pattern.compile(
            "P(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?");

    public static final class Factory {

        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * The chunk source factory is ignored in this stub, unlike ExoPlayer, where the DASH
         * source uses it to load the media segments of each period.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                       DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory);
        }
    }

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;

    private DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    /**
     * This stub reads and parses the whole manifest on the calling thread when the player
     * prepares, unlike ExoPlayer, whose DashMediaSource loads the manifest on a background loader
     * thread once preparation starts.
     */
    @Override
    public Content load() throws IOException {
        DataSpec dataSpec = new DataSpec(manifestUri, null, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream =
                new DataSourceInputStream(manifestDataSourceFactory.createDataSource(), dataSpec);
        byte[] manifest;
        try {
            manifest = Util.toByteArray(inputStream);
        } finally {
            Util.closeQuietly(inputStream);
        }

        Element mpd;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            mpd = factory.newDocumentBuilder().parse(new ByteArrayInputStream(manifest)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Bad MPD " + manifestUri + ": " + e.getMessage(), e);
        }
        if (!"MPD".equals(mpd.getLocalName())) {
            throw new IOException("Not an MPD: " + manifestUri);
        }

        Content content = new Content();
        String duration = mpd.getAttribute("mediaPresentationDuration");
        if (!duration.isEmpty()) {
            content.durationMs = parseDurationMs(duration.trim());
        }

        Element pssh = first(mpd, "pssh");
        if (pssh != null) {
            try {
                content.drmInitData = Base64.getMimeDecoder().decode(pssh.getTextContent().trim());
            } catch (IllegalArgumentException e) {
                throw new IOException("Bad cenc:pssh in " + manifestUri, e);
            }
        }

        NodeList all = mpd.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if ("laurl".equalsIgnoreCase(element.getLocalName())) {
                String url = element.hasAttribute("licenseUrl")
                        ? element.getAttribute("licenseUrl") : element.getTextContent();
                content.licenseUrl = url.trim();
                break;
            }
        }

        NodeList representations = mpd.getElementsByTagNameNS("*", "Representation");
        for (int i = 0; i < representations.getLength(); i++) {
            Element representation = (Element) representations.item(i);
            String mimeType = attribute(representation, "mimeType");
            if (mimeType.startsWith("video/") || "video".equals(attribute(representation, "contentType"))
                    || !attribute(representation, "width").isEmpty()) {
                content.videoFormat = videoFormat(representation, content);
                break;
            }
        }
        return content;
    }

    private Format videoFormat(Element representation, Content content) throws IOException {
        try {
            String sampleMimeType = null;
            String codecs = attribute(representation, "codecs");
            if (!codecs.isEmpty()) {
                sampleMimeType = MimeTypes.getMediaMimeType(codecs.split(",")[0]);
                content.sampleMimeTypes.add(sampleMimeType);
            }
            float frameRate = Format.NO_VALUE;
            String frameRateValue = attribute(representation, "frameRate");
            if (!frameRateValue.isEmpty()) {
                String[] parts = frameRateValue.split("/");
                frameRate = Float.parseFloat(parts[0]);
                if (parts.length > 1) {
                    frameRate /= Float.parseFloat(parts[1]);
                }
            }
            return Format.createVideoSampleFormat(representation.getAttribute("id"), sampleMimeType,
                    intAttribute(representation, "bandwidth"), intAttribute(representation, "width"),
                    intAttribute(representation, "height"), frameRate);
        } catch (NumberFormatException e) {
            throw new IOException("Bad Representation in " + manifestUri, e);
        }
    }

    private long parseDurationMs(String value) throws IOException {
        Matcher matcher = DURATION.matcher(value);
        if (!matcher.matches()) {
            throw new IOException("Bad mediaPresentationDuration in " + manifestUri + ": " + value);
        }
        double seconds = 0;
        double[] unitSeconds = {86400, 3600, 60, 1};
        try {
            for (int i = 0; i < unitSeconds.length; i++) {
                if (matcher.group(i + 1) != null) {
                    seconds += Double.parseDouble(matcher.group(i + 1)) * unitSeconds[i];
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad mediaPresentationDuration in " + manifestUri + ": " + value, e);
        }
        return Math.round(seconds * 1000);
    }

    /** The attribute of the Representation, else of its AdaptationSet; "" when neither has it. */
    private static String attribute(Element representation, String name) {
        if (representation.hasAttribute(name)) {
            return representation.getAttribute(name);
        }
        Node parent = representation.getParentNode();
        if (parent instanceof Element) {
            return ((Element) parent).getAttribute(name);
        }
        return "";
    }

    private static int intAttribute(Element representation, String name) {
        String value = attribute(representation, name);
        return value.isEmpty() ? Format.NO_VALUE : Integer.parseInt(value.trim());
    }

    private static Element first(Element root, String localName) {
        NodeList elements = root.getElementsByTagNameNS("*", localName);
        return elements.getLength() == 0 ? null : (Element) elements.item(0);
    }
}
