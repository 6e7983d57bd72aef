/*
 * Decodes a stream into a Bitmap shrunk by a power of two. The stream is buffered whole so
 * BitmapFactory can read it twice: first for the size alone, then for the pixels.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	public static Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bloco = new byte[8192];
		int lidos;
		while ((lidos = inputStream.read(bloco)) != -1) {
			buffer.write(bloco, 0, lidos);
		}
		byte[] dados = buffer.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(dados, 0, dados.length, options);

		options.inSampleSize = 1;
		// Doubles the factor while one more halving still meets both sizes. For example, 4000x3000
		// asked as 1000x700 goes 1, 2, 4 and stops there, since 4000/8 is 500.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(dados, 0, dados.length, options);
	}
}
