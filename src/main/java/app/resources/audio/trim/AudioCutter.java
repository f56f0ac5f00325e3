/*
 * Loads a whole MP3 into memory once, skips a leading ID3v2 tag, and walks the bytes recording the
 * offset and length of each Layer III frame. create runs that scan and returns null on failure, so
 * a non-null cutter always has at least one frame and a set sample rate. The first accepted frame
 * fixes sampleRate and samplesPerFrame, and later frames with another rate are left out.
 * durationSeconds and bitrateKbps are derived from the frame tables, and writeFile copies a frame
 * range byte for byte from the source file.
 */
package app.resources.audio.trim;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads the MPEG audio Layer III frames of an MP3 file and writes a range of them to a new file.
 * Frame numbers count audio frames only: an ID3v2 tag, a Xing/Info/VBRI header frame and a
 * trailing ID3v1/APE tag are skipped.
 */
public class AudioCutter {

    /**
     * Indexed by the 4-bit bitrate field; frameLength rejects indices 0 and 15 before reading, so
     * index 15, past the end of the array, is never used.
     */
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * MPEG-1 rates; frameLength halves them for MPEG-2 and quarters them for MPEG-2.5, so 44100
     * becomes 22050 or 11025.
     */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private final File file;
    private int[] frameOffsets = new int[1024];
    private int[] frameLengths = new int[1024];
    private int numFrames;
    private long totalBytes;
    private int sampleRate;
    private int samplesPerFrame;

    private AudioCutter(File file) {
        this.file = file;
    }

    /**
     * Returns null when the file cannot be read or holds no MPEG Layer III frames.
     */
    public static AudioCutter create(String path) {
        AudioCutter cutter = new AudioCutter(new File(path));
        try {
            cutter.readFrames();
        } catch (IOException e) {
            return null;
        }
        return cutter.numFrames > 0 ? cutter : null;
    }

    public String fileType() {
        return "MP3";
    }

    public int sampleRate() {
        return sampleRate;
    }

    public int samplesPerFrame() {
        return samplesPerFrame;
    }

    public long durationSeconds() {
        // Integer division truncates: 1000 frames of 1152 samples at 44100 Hz is 26.12 s, returned
        // as 26.
        return (long) numFrames * samplesPerFrame / sampleRate;
    }

    /**
     * Average bitrate over all frames.
     */
    public int bitrateKbps() {
        double seconds = (double) numFrames * samplesPerFrame / sampleRate;
        // Rounded to nearest: 417000 bytes over those 26.12 s gives 127.7 kbps, returned as 128.
        return (int) (totalBytes * 8 / seconds / 1000 + 0.5);
    }

    /**
     * Writes numFrames frames starting at startFrame; the range is clipped to the frames present.
     */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        int start = Math.max(0, Math.min(startFrame, this.numFrames));
        // Example with 100 frames: startFrame 90 and numFrames 20 give frames 90 to 99. A negative
        // startFrame starts at 0, and a negative count writes an empty file.
        int end = Math.max(start, Math.min(start + Math.max(numFrames, 0), this.numFrames));
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[4096];
            for (int i = start; i < end; i++) {
                int length = frameLengths[i];
                if (buffer.length < length) {
                    buffer = new byte[length];
                }
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, length);
                out.write(buffer, 0, length);
            }
        }
    }

    private void readFrames() throws IOException {
        byte[] data;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // The whole file is held in memory for the scan, so memory use grows with file size.
            data = readAll(in);
        }
        int pos = 0;
        // ID3v2: "ID3", version, flags, then a 28-bit synchsafe size; a footer adds 10 bytes
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Each size byte carries 7 bits: bytes 0, 0, 2, 1 give 2 << 7 | 1 = 257, so without a
            // footer the scan starts at 267.
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14) | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int[] header = new int[3];
        boolean first = true;
        boolean inRun = false;
        while (pos + 4 <= data.length) {
            // Tags are checked only where the scan lands, and whole frames are jumped over, so
            // these bytes inside audio data do not stop it.
            if (startsWith(data, pos, "TAG") || startsWith(data, pos, "APETAGEX")) {
                break;
            }
            int length = frameLength(data, pos, header);
            // After bytes that are no frame, a header only counts when another one follows it
            if (length <= 0 || pos + length > data.length
                    || !(inRun || pos + length + 4 > data.length || frameLength(data, pos + length, new int[3]) > 0)) {
                inRun = false;
                pos++;
                continue;
            }
            inRun = true;
            if (first) {
                first = false;
                // Taken from the first accepted frame, even when that frame is then skipped as an
                // info frame.
                sampleRate = header[0];
                samplesPerFrame = header[1];
                if (isInfoFrame(data, pos, header[2])) {
                    pos += length;
                    continue;
                }
            }
            // A frame with another sample rate is stepped over but not recorded.
            if (header[0] == sampleRate) {
                addFrame(pos, length);
            }
            pos += length;
        }
    }

    /**
     * Parses the 4-byte header at pos. Returns the frame length in bytes, or 0 when the bytes are
     * no Layer III header; header receives sample rate, samples per frame and side info length.
     */
    private static int frameLength(byte[] data, int pos, int[] header) {
        if (pos + 4 > data.length) {
            return 0;
        }
        int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF, b3 = data[pos + 3] & 0xFF;
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (b1 >> 3) & 3;      // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
        int layer = (b1 >> 1) & 3;        // 1 = Layer III
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        // Rejects the reserved version, any layer but III, bitrate indices 0 and 15, and the
        // reserved rate index 3.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int rate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int padding = (b2 >> 1) & 1;
        boolean mono = (b3 >> 6) == 3;
        header[0] = rate;
        header[1] = mpeg1 ? 1152 : 576;
        // Where the side info ends: MPEG-1 stereo without CRC gives 4 + 32 = 36, and a zero
        // protection bit adds 2 for the CRC.
        header[2] = 4 + ((b1 & 1) == 0 ? 2 : 0) + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        // Integer result: MPEG-1 at 128 kbps and 44100 Hz gives 144 * 128000 / 44100 = 417 bytes,
        // plus 1 when the padding bit is set.
        return (mpeg1 ? 144 : 72) * bitrate / rate + padding;
    }

    /**
     * A Xing or Info tag follows the side info; a VBRI tag sits 32 bytes after the header.
     */
    private static boolean isInfoFrame(byte[] data, int pos, int sideInfoEnd) {
        // pos + 36 is the 4-byte header plus the 32 bytes before a VBRI tag.
        return startsWith(data, pos + sideInfoEnd, "Xing") || startsWith(data, pos + sideInfoEnd, "Info")
                || startsWith(data, pos + 36, "VBRI");
    }

    private static boolean startsWith(byte[] data, int pos, String text) {
        if (pos + text.length() > data.length) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (data[pos + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private void addFrame(int offset, int length) {
        if (numFrames == frameOffsets.length) {
            // Capacity doubles when full, from 1024 to 2048 and so on, and copyOf keeps the
            // existing entries.
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLengths = Arrays.copyOf(frameLengths, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        numFrames++;
        totalBytes += length;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[65536];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
