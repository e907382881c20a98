// Stand-in for lame4android's FLameUtils (a native LAME build): converts a headerless raw PCM
// recording to MP3, here through the Java LAME port jump3r. The raw file holds signed 16-bit
// samples, big-endian, as the app's recorder writes them (DataOutputStream.writeShort).
package com.csf.lame4android.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
	private int numChannels;
	private int sampleRate;
	private int bitRate;

	/** bitRate in kbit/s. */
	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/** Writes the MP3 of rawFile to mp3File; false if either file can't be read or written. */
	public boolean raw2mp3(String rawFile, String mp3File) {
		AudioFormat format = new AudioFormat(sampleRate, 16, numChannels, true, true);
		LameEncoder encoder = new LameEncoder(format, bitRate,
				numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream in = new BufferedInputStream(new FileInputStream(rawFile));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3File))) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int frame = 2 * numChannels;
			int read;
			// a trailing part of a sample is dropped
			while ((read = readFully(in, pcm) / frame * frame) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			encoder.close();
		}
	}

	private static int readFully(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		int read;
		while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
			total += read;
		}
		return total;
	}
}
