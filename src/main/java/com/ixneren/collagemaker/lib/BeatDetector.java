/*
 * decodeEnergies decodes the first audio track with MediaCodec and sums squared samples, scaled to
 * -1..1, into 20 ms windows. detectBeats then picks local peaks above 1.4 times the mean of the
 * windows around them, at least 300 ms apart. The window count comes from the caller's
 * lengthMillis, and samples past it are dropped.
 */
package com.ixneren.collagemaker.lib;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Finds the beats of a sound file: decodes it and marks each moment when the sound's energy jumps
 * well above its average over the second around it.
 */
public class BeatDetector {
    private static final int WINDOW_MILLIS = 20;
    private static final int AVERAGE_WINDOWS = 25;
    private static final int MIN_BEAT_GAP_MILLIS = 300;
    private static final float THRESHOLD = 1.4f;

    /**
     * @return the beat times in milliseconds, in order
     */
    public int[] detectBeats(int lengthMillis, String inputFile) throws IOException {
        float[] energies = decodeEnergies(lengthMillis, inputFile);
        int[] beats = new int[energies.length];
        int count = 0;
        // With this start the gap test passes for the first candidate: at i = 1, 20 minus -300 is
        // 320.
        int lastBeat = -MIN_BEAT_GAP_MILLIS;
        // The first and last windows are skipped because each candidate is compared with both
        // neighbours.
        for (int i = 1; i < energies.length - 1; i++) {
            float sum = 0;
            int n = 0;
            // The average spans windows i-25 to i+24, cut at the array ends; e.g. i = 5 averages
            // windows 0 to 29, so n = 30.
            for (int j = Math.max(0, i - AVERAGE_WINDOWS); j < Math.min(energies.length, i + AVERAGE_WINDOWS); j++, n++) {
                sum += energies[j];
            }
            int time = i * WINDOW_MILLIS;
            // The energy must be no lower than the previous window's and strictly above the next
            // one's, so a flat top counts once, at its last window.
            if (energies[i] > THRESHOLD * sum / n && energies[i] >= energies[i - 1] && energies[i] > energies[i + 1]
                    && time - lastBeat >= MIN_BEAT_GAP_MILLIS) {
                beats[count++] = time;
                lastBeat = time;
            }
        }
        int[] result = new int[count];
        System.arraycopy(beats, 0, result, 0, count);
        return result;
    }

    /**
     * The summed squares of the decoded samples in each window of the sound.
     */
    private static float[] decodeEnergies(int lengthMillis, String inputFile) throws IOException {
        // One slot per 20 ms plus one: a length of 1000 ms gives 51 windows, covering 0 to 1020
        // ms.
        float[] energies = new float[lengthMillis / WINDOW_MILLIS + 1];
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(inputFile);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                }
            }
            if (format == null) {
                throw new IOException("No audio in " + inputFile);
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10 ms for an input buffer; when none is free, the loop still
                    // drains output.
                    int inIndex = decoder.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                        // A negative read size means the extractor has no more data, so an empty
                        // buffer is queued with the end-of-stream flag.
                        inputDone = size < 0;
                        decoder.queueInputBuffer(inIndex, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's output rate and channel count replace the container's values
                    // for the PCM that follows.
                    sampleRate = decoder.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = decoder.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    ByteBuffer output = decoder.getOutputBuffer(outIndex);
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    // Reads the PCM as 16-bit samples in native byte order, one frame holding one
                    // sample per channel.
                    ShortBuffer samples = output.order(ByteOrder.nativeOrder()).asShortBuffer();
                    for (int frame = 0; samples.remaining() >= channels; frame++) {
                        // Frame time is the buffer's timestamp plus frame / sampleRate seconds;
                        // e.g. frame 441 at 44100 Hz adds 10 ms.
                        long millis = info.presentationTimeUs / 1000 + frame * 1000L / sampleRate;
                        for (int c = 0; c < channels; c++) {
                            float sample = samples.get() / 32768f;
                            if (millis / WINDOW_MILLIS < energies.length) {
                                energies[(int) (millis / WINDOW_MILLIS)] += sample * sample;
                            }
                        }
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                    // Decoding ends only when an output buffer carries the end-of-stream flag.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            // Release also runs when an exception is thrown, including the no-audio case where no
            // decoder was made.
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
        return energies;
    }
}
