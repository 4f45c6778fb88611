/*
 * Persists five int scores as record 1 of the "RaceScore" record store. toBytes encodes them as 20
 * big-endian bytes, and fromBytes decodes them into the shared scores array. Both loadScores and
 * saveScore fall back to creating the store with zeroed scores when opening or reading fails. Each
 * operation closes the store afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {

	private RecordStore store;

	private int[] scores = new int[5];

	/**
	 * Returns the internal array itself, so callers share and can alter the same five values.
	 */
	public int[] loadScores() {
		try {
			store = RecordStore.openRecordStore("RaceScore", false);
			fromBytes(store.getRecord(1), 5);
		} catch (Exception e) {
			try {
				store = RecordStore.openRecordStore("RaceScore", true);
				clearScores();

				store.addRecord(toBytes(scores, 5), 0, toBytes(scores, 5).length);
			} catch (Exception e2) {
			}
		}
		closeStore();
		return scores;
	}

	/**
	 * The store is read first, so only slot index changes. On failure, a new store is written
	 * holding zeros plus this one value.
	 */
	public void saveScore(int data, int index) {
		try {
			store = RecordStore.openRecordStore("RaceScore", false);
			fromBytes(store.getRecord(1), 5);
			scores[index] = data;

			store.setRecord(1, toBytes(scores, 5), 0, toBytes(scores, 5).length);
		} catch (Exception e) {
			try {
				store = RecordStore.openRecordStore("RaceScore", true);
				clearScores();

				scores[index] = data;

				store.addRecord(toBytes(scores, 5), 0, toBytes(scores, 5).length);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		closeStore();
	}

	public byte[] toBytes(int[] values, int length) {
		byte[] records = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Writes only the first length values, at four bytes each.
			for (byte i = 0; i < length; ++i)
				dos.writeInt(values[i]);
			records = bos.toByteArray();
			dos.close();
			bos.close();
		} catch (Exception e) {
		}
		return records;
	}

	/**
	 * Decode errors are swallowed, which leaves the earlier contents of scores in place.
	 */
	public void fromBytes(byte[] data, int length) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			for (byte i = 0; i < length; ++i)
				scores[i] = dis.readInt();
			dis.close();
			bis.close();
		} catch (Exception e) {
		}
	}

	public void clearScores() {
		for (byte i = 0; i < 5; ++i)
			scores[i] = 0;

	}

	public void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
