package solvinix.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class LoadUTF8byLine {

	/**
	 * Reads an asset as UTF-8 and splits it at CR; returns null on any failure.
	 */
	public Vector<String> ReadUTF8byLine(String fileName) {
		InputStream inputStream = null;
		try {
			inputStream = solvinix_2.sFrm.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		StringBuffer line = new StringBuffer();
		Vector<String> RtnVec = new Vector<String>();
		DataInputStream dataInput;
		// readUTF takes a two-byte length, so data must stay under 65536 bytes; at most 34000 are
		// read here.
		int i = 0, size = 34000;
		byte[] bytes = new byte[34002];
		StringBuffer text = new StringBuffer();

		try {
			int b, j = 2;
			int byteSum = 0;
			// read until the end or 34000 bytes; the first two bytes are reserved for the length prefix
			while (size > 0) {
				b = inputStream.read(bytes, j, size);
				if (b <= 0)
					break;
				byteSum += b;
				j += b;
				size -= b;
			}
			inputStream.close();

			// prepend the length so the data can be decoded with readUTF
			bytes[i++] = (byte) ((byteSum & 0xFF00) >> 8);
			bytes[i++] = (byte) (byteSum & 0xFF);
			dataInput = new DataInputStream(new ByteArrayInputStream(bytes, 0,
					byteSum + 2));

			text.append(dataInput.readUTF());
			dataInput.close();
			i = 0;

			// Skips a leading byte order mark.
			if (text.charAt(0) == 0xFEFF)
				i = 1;

			while (i < text.length()) {
				while (i < text.length() && text.charAt(i) != '\r') {
					line.append(text.charAt(i));
					i++;

				}
				// Steps over the CR and the LF expected after it; a final line without a
				// terminator is still added.
				i += 2;
				RtnVec.add(line.toString());
				line.delete(0, line.length());
			}
		} catch (Exception e) {
			RtnVec = null;
		}

		return RtnVec;
	}

}
