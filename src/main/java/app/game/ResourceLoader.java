/*
 * Loads resources stored under the /x/ path: images through the static loadImage, and whole byte
 * contents through loadBytes on one shared instance that getInstance creates on first use.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

	private static ResourceLoader instance;

	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	public static Image loadImage(String name) {
		try {
			return Image.createImage("/x/" + name);
		} catch (IOException io) {
			io.printStackTrace();
			return null;
		}
	}

	/**
	 * When isRaw is false, name + ".ajo" is tried first, and any exception falls through to a
	 * second try with name + ".zif"; when isRaw is true, both tries open the same name. The result
	 * is null if both fail.
	 */
	public final byte[] loadBytes(String name, boolean isRaw) {
		byte[] result = null;
		try {
			DataInputStream stream = new DataInputStream(
					this.getClass().getResourceAsStream("/x/" + (isRaw ? name : name + ".ajo")));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[100];
			int nread;
			// Reads in 100-byte chunks until read returns -1, so the whole resource ends up in the
			// output buffer.
			while ((nread = stream.read(buf)) != -1) {
				bos.write(buf, 0, nread);
			}
			stream.close();
			result = bos.toByteArray();
		} catch (Exception e) {
			try {
				DataInputStream stream = new DataInputStream(
						this.getClass().getResourceAsStream("/x/" + (isRaw ? name : name + ".zif")));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[100];
				int nread;
				while ((nread = stream.read(buf)) != -1) {
					bos.write(buf, 0, nread);
				}
				stream.close();
				result = bos.toByteArray();
			} catch (Exception e2) {
				System.out.println("Err loading " + name + ": " + e2.getMessage());
			}
		}
		return result;
	}
}
