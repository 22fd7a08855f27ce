package com.ObdaNor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Lists the fonts of the system font folder: each font file's path with the full font name read
 * from the file's TrueType name table. Files that hold no readable name are left out.
 */
public class FontManager {

	private static final String FONT_DIR = "/system/fonts";

	public HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		File[] files = new File(FONT_DIR).listFiles();
		// listFiles gives null when the folder is missing or unreadable; the map is then empty.
		if (files == null) {
			return fonts;
		}
		for (File file : files) {
			String name = readFontName(file);
			if (name != null) {
				fonts.put(file.getAbsolutePath(), name);
			}
		}
		return fonts;
	}

	// the full name (name id 4) from the "name" table, or null when the file has none
	private static String readFontName(File file) {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			// numTables is a big-endian uint16 at offset 4; the 16-byte table records begin at 12.
			f.seek(4);
			int numTables = f.readUnsignedShort();
			for (int i = 0; i < numTables; i++) {
				f.seek(12 + 16 * i);
				byte[] tag = new byte[4];
				f.readFully(tag);
				if (!"name".equals(new String(tag, StandardCharsets.ISO_8859_1))) {
					continue;
				}
				// Skip the checksum; next comes the table's offset.
				f.skipBytes(4);
				long table = f.readInt() & 0xFFFFFFFFL;
				f.seek(table + 2);
				int count = f.readUnsignedShort();
				// String offsets in the records count from this storage start.
				long strings = table + f.readUnsignedShort();
				for (int j = 0; j < count; j++) {
					// Each 12-byte name record: platform, encoding, language, name id, length,
					// offset.
					f.seek(table + 6 + 12 * j);
					int platform = f.readUnsignedShort();
					f.skipBytes(4);
					int nameId = f.readUnsignedShort();
					int length = f.readUnsignedShort();
					int offset = f.readUnsignedShort();
					// The first matching record wins.
					if (nameId == 4 && (platform == 0 || platform == 1 || platform == 3)) {
						byte[] b = new byte[length];
						f.seek(strings + offset);
						f.readFully(b);
						// Macintosh platform strings are read as Latin-1; Unicode and Windows ones
						// as UTF-16BE.
						return new String(b, platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
					}
				}
			}
		} catch (IOException e) {
			// not a readable font file
		}
		return null;
	}
}
