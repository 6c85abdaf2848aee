// Stand-in images: a minimal PNG encoder (JDK zlib/CRC32) for CMS images, flyer pages and the club card.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** 8-bit RGB PNGs drawn by a function of (x, y) that returns 0xRRGGBB. */
final class Png {

    private Png() {
    }

    /** A solid image whose colour follows from the id (the same id always gives the same colour). */
    static byte[] forId(String id) {
        return image(320, 200, (x, y) -> colourFor(id));
    }

    static int colourFor(String id) {
        long h = (id.hashCode() + 0x5DEECE66DL) * 0x9E3779B97F4A7C15L;
        int r = 60 + (int) ((h >>> 40) & 0xff) * 160 / 255;
        int g = 60 + (int) ((h >>> 24) & 0xff) * 160 / 255;
        int b = 60 + (int) ((h >>> 8) & 0xff) * 160 / 255;
        return (r << 16) | (g << 8) | b;
    }

    /** A 640x400 red club card with a white band and bars that follow the card number's digits. */
    static byte[] card(String number) {
        List<Boolean> modules = new ArrayList<>();
        for (char c : ("0" + number.replaceAll("\\D", "") + "0").toCharArray()) {
            int d = c - '0';
            for (int i = 0; i < 1 + d % 3; i++) modules.add(true);
            for (int i = 0; i < 1 + (d / 3) % 3; i++) modules.add(false);
        }
        int unit = Math.max(1, 500 / modules.size());
        int left = (640 - unit * modules.size()) / 2;
        return image(640, 400, (x, y) -> {
            if (y < 230 || y > 370 || x < 30 || x > 610) {
                return y < 40 ? 0xA50E1E : 0xC8102E;   // card colour, darker top edge
            }
            int m = (x - left) / unit;
            boolean bar = y >= 250 && y <= 350 && x >= left && m < modules.size() && modules.get(m);
            return bar ? 0x000000 : 0xFFFFFF;
        });
    }

    static byte[] image(int width, int height, IntBinaryOperator rgbAt) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3]; // filter byte 0, then RGB
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = rgbAt.applyAsInt(x, y);
                        row[1 + x * 3] = (byte) (c >> 16);
                        row[2 + x * 3] = (byte) (c >> 8);
                        row[3 + x * 3] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // bit depth 8, colour type RGB, no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
