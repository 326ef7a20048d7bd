/*
 * Builds the server's binary payloads by hand: a PNG encoder for one-colour images, a WAV writer
 * for a sine tone, and a byte search that cuts one named part out of a multipart body. The output
 * depends only on the arguments, so the same name and size or the same length always give the same
 * bytes, and wavSize() gives a file's length without building it.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server's media: small generated PNG images and WAV audio, and the file part of a multipart
 * upload.
 */
class Media {
    /**
     * Samples per second; with 8-bit mono samples it is also bytes per second.
     */
    static final int RATE = 8000;

    /** A plain PNG of the given size, its colour taken from the name. */
    static byte[] png(String name, int width, int height) {
        int hash = name.hashCode();
        // Each channel is 96 plus seven bits from a different byte of the hash, so 96..223: never
        // black or white.
        byte[] rgb = {(byte) (96 + (hash & 127)), (byte) (96 + ((hash >> 8) & 127)), (byte) (96 + ((hash >> 16) & 127))};
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < height; y++) {
                // Every PNG scanline starts with a filter byte, 0 meaning none, so a 2x1 image
                // deflates the 7 bytes 0 r g b r g b; DeflaterOutputStream writes the zlib format
                // IDAT requires.
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb);
                }
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            // Bit depth 8, colour type 2 (RGB), then compression, filter and interlace method 0.
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        // The CRC covers the chunk type and data but not the length field, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    static int wavSize(int seconds) {
        // 44 header bytes plus one byte per sample, e.g. 3 s gives 24044.
        return 44 + seconds * RATE;
    }

    /** A quiet 440 Hz tone: 8 kHz, 8-bit mono PCM. */
    static byte[] wav(int seconds) {
        int samples = seconds * RATE;
        byte[] wav = new byte[44 + samples];
        put(wav, 0, "RIFF");
        // The RIFF size counts everything after this field: 44 + samples - 8.
        le(wav, 4, 36 + samples, 4);
        put(wav, 8, "WAVEfmt ");
        // fmt chunk size 16, format 1 (PCM), 1 channel, sample rate, byte rate equal to the rate
        // for one-byte frames, block align 1, 8 bits per sample.
        le(wav, 16, 16, 4);
        le(wav, 20, 1, 2);
        le(wav, 22, 1, 2);
        le(wav, 24, RATE, 4);
        le(wav, 28, RATE, 4);
        le(wav, 32, 1, 2);
        le(wav, 34, 8, 2);
        put(wav, 36, "data");
        le(wav, 40, samples, 4);
        for (int i = 0; i < samples; i++) {
            // 8-bit PCM is unsigned around 128, and amplitude 24 keeps samples in 104..152; e.g. i
            // = 5: sin(2π·440·5/8000) ≈ 0.988, and 128 + 23.7 truncates to 151.
            wav[44 + i] = (byte) (128 + 24 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return wav;
    }

    private static void put(byte[] to, int at, String text) {
        // Copying text.length() bytes is right only because ASCII text has one byte per char.
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, to, at, text.length());
    }

    private static void le(byte[] to, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Little-endian: byte i is value shifted right by 8·i bits, e.g. 8000 = 0x1F40 gives
            // 40 1F.
            to[at + i] = (byte) (value >> (8 * i));
        }
    }

    /** The content of the multipart part with the given name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // A part's content ends at the CRLF before the next delimiter, so that CRLF is not
        // included.
        byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so an index in text is the same index in body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        // Content begins after the blank line that ends this part's headers.
        int start = indexOf(body, blank, at) + blank.length;
        int end = indexOf(body, mark, start);
        byte[] content = new byte[end - start];
        System.arraycopy(body, start, content, 0, content.length);
        return content;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        // Absence yields data.length, not -1, so with no closing delimiter the content runs to the
        // end of the body.
        return data.length;
    }
}
