package z.playw.ibomber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.game.GameCanvas;

/**
 * The MIDlet: starts the game canvas and its loop, maps the device's keys, keeps the chosen
 * language and reads and writes the record stores the game saves to.
 */
public final class Mid extends MIDlet implements Runnable {

	public static Mid instance;
	public static GameCanvas canvas;
	public static final String version = "1.0";

	/** The More games dialog: its question's language line, and the page it opens. */
	public static final int linkTextId = 10;
	public static final String linkUrl = "http://localhost/games";

	/** -1 until a language is saved. */
	public static int languageIndex = -1;
	public static final String[] languageCodes = {"_en"};
	public static final String[] languageNames = {"English"};
	public static final short[] languageIds = {0};
	private static final String languageRecord = "ln189";
	private boolean destroyed;

	protected final void startApp() {
		if (canvas != null) {
			return;
		}
		instance = this;
		DataInputStream saved = openRecord(languageRecord);
		if (saved != null) {
			try {
				languageIndex = saved.readInt();
			} catch (Exception e) {
				languageIndex = -1;
			}
		}
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(this).start();
	}

	/** The game loop; when it ends, so does the MIDlet. */
	public final void run() {
		canvas.mainLoop();
		quit();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		GameCanvas.running = false;
	}

	/** Ends the MIDlet; the canvas asks again when the host hides it afterwards, so only once. */
	public final void quit() {
		if (destroyed) {
			return;
		}
		destroyed = true;
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * The char the game switches on for a key that is not a digit: '\0' left soft key, '\u0001'
	 * right soft key, '\u0002' fire, '\u0003' to '\u0006' left, right, up, down, '\t' clear,
	 * '\b' any other key.
	 */
	public static char mapKey(int keyCode) {
		switch (keyCode) {
			case -6:
				return '\0';
			case -7:
				return '\u0001';
			case -8:
				return '\t';
		}
		try {
			switch (canvas.getGameAction(keyCode)) {
				case Canvas.FIRE:
					return '\u0002';
				case Canvas.LEFT:
					return '\u0003';
				case Canvas.RIGHT:
					return '\u0004';
				case Canvas.UP:
					return '\u0005';
				case Canvas.DOWN:
					return '\u0006';
			}
		} catch (IllegalArgumentException e) {
			// Not a key of this device.
		}
		return '\b';
	}

	public static void saveLanguage() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeInt(languageIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		saveRecord(languageRecord, bytes);
	}

	/** The first record of a record store, or null when there is none. */
	public static DataInputStream openRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveRecord(String name, ByteArrayOutputStream bytes) {
		try {
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
