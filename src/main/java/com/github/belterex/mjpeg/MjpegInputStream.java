/*
 * Turns a multipart MJPEG byte stream into bitmaps, one part per readMjpegFrame call. Each call
 * uses readThroughMarker twice: first to consume the part header, keeping it as text for the
 * Content-Length search, and then, if no length is found, to collect the JPEG body. The assembled
 * bytes are then decoded with BitmapFactory. Calls must follow one another on a single thread,
 * since each one continues where the previous frame ended.
 */
package com.github.belterex.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a multipart MJPEG response one JPEG frame at a time. Each part's header is skipped up to
 * the JPEG start marker; the frame then takes the part's Content-Length, or runs to the JPEG end
 * marker when the header has none.
 */
public class MjpegInputStream extends DataInputStream {

    /**
     * These are the second bytes of the two-byte JPEG start and end markers; in the stream each is
     * preceded by 0xFF.
     */
    private static final int SOI = 0xD8;
    private static final int EOI = 0xD9;
    /**
     * Matches anywhere in the header text and ignores case, so "Content-Length: 5120" yields 5120.
     */
    private static final Pattern CONTENT_LENGTH = Pattern.compile("content-length\\s*:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public MjpegInputStream(InputStream in) {
        // Buffering stops each one-byte read in readThroughMarker from reaching the network stream
        // separately.
        super(new BufferedInputStream(in));
    }

    /**
     * The next frame, or null when its bytes don't decode; EOFException at the end of the stream.
     */
    public Bitmap readMjpegFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        readThroughMarker(header, SOI);
        // ISO-8859-1 maps every byte to exactly one char, so header bytes of any value convert
        // without error.
        String headerText = header.toString("ISO-8859-1");

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The start marker was already consumed into header, so it is written again here to make
        // jpeg a complete image.
        jpeg.write(0xFF);
        jpeg.write(SOI);
        Matcher length = CONTENT_LENGTH.matcher(headerText);
        if (length.find()) {
            // Content-Length counts the whole JPEG, including the two marker bytes already
            // written. For example, 5120 leads to a 5118-byte read, and readFully blocks until all
            // of those bytes arrive or throws EOFException.
            byte[] rest = new byte[Integer.parseInt(length.group(1)) - 2];
            readFully(rest);
            jpeg.write(rest);
        } else {
            readThroughMarker(jpeg, EOI);
        }
        byte[] bytes = jpeg.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Copies bytes to out up to and with the two-byte marker 0xFF, marker.
     */
    private void readThroughMarker(ByteArrayOutputStream out, int marker) throws IOException {
        // Starting at 0 means a marker can only match after its 0xFF byte has been read within
        // this same call.
        int previous = 0;
        while (true) {
            // Throws EOFException when the stream ends, which is the only way out of the loop
            // other than finding the marker.
            int current = readUnsignedByte();
            out.write(current);
            if (previous == 0xFF && current == marker) {
                return;
            }
            previous = current;
        }
    }
}
