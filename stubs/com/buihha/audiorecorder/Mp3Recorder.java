// Replacement for the outside Mp3Recorder library: microphone PCM from AudioRecord encoded to MP3 with jump3r.
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;

    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean running;
    private volatile IOException failure;

    public Mp3Recorder() {
    }

    public void startRecording(String path) throws IOException {
        if (thread != null)
            throw new IllegalStateException("Already recording");

        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create folder " + parent);

        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        OutputStream out = null;
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED)
                throw new IllegalStateException("AudioRecord could not be initialized");
            out = new BufferedOutputStream(new FileOutputStream(file));
            record.startRecording();
        } catch (IOException | RuntimeException e) {
            record.release();
            if (out != null)
                out.close();
            throw e;
        }

        final OutputStream output = out;
        final short[] pcm = new short[bufferSize / 2];
        audioRecord = record;
        failure = null;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                encode(record, pcm, output);
            }
        }, "Mp3Recorder");
        thread.start();
    }

    public void stopRecording() throws IOException {
        if (thread == null)
            return;
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        audioRecord.release();
        audioRecord = null;
        if (failure != null)
            throw failure;
    }

    private void encode(AudioRecord record, short[] pcm, OutputStream out) {
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        flags.brate = BIT_RATE;
        flags.quality = 5;
        flags.bWriteVbrTag = false;
        flags.write_id3tag_automatic = false;

        int[] samples = new int[pcm.length];
        byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
        try {
            if (lame.lame_init_params(flags) < 0)
                throw new IOException("MP3 encoder could not be initialized");
            while (running) {
                int read = record.read(pcm, 0, pcm.length);
                if (read < 0)
                    break;
                for (int i = 0; i < read; i++)
                    samples[i] = pcm[i] << 16;
                int size = lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length);
                if (size < 0)
                    throw new IOException("MP3 encoding failed: " + size);
                out.write(mp3, 0, size);
            }
            int size = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
            if (size > 0)
                out.write(mp3, 0, size);
        } catch (IOException e) {
            failure = e;
        } finally {
            lame.lame_close(flags);
            try {
                out.close();
            } catch (IOException e) {
                if (failure == null)
                    failure = e;
            }
        }
    }
}
