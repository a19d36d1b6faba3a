/*
 * Streams a multipart/form-data request body in a fixed order: postDataBytes, headerDataBytes, the
 * file's bytes in chunks, then endDataBytes. writeTo hands the stream to initUpload, which reads
 * the file in pieces of at most _bufferSize bytes and notifies the RequestListener at the start,
 * on progress steps, on error and on finish. The listener stops the upload by returning 1 from
 * onProgress. The entity is single-use: it is not repeatable and getContent returns null, so only
 * writeTo produces the body.
 */
package com.android.zing.multipart;

import android.util.Log;

import com.android.zing.api.ZME_ASyncGraphAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {
	private static final String TAG = "ZME_ASyncGraphAPI";
	
	File file;
	byte[] headerDataBytes;
	byte[] postDataBytes;
	byte[] endDataBytes;
	private ZME_ASyncGraphAPI.RequestListener listener;
	public ZME_ASyncGraphAPI.RequestListener getListener() {
		return listener;
	}
	public void setListener(ZME_ASyncGraphAPI.RequestListener listener) {
		this.listener = listener;
	}

	//------------------------
	public static int BUFFER_SIZE_DEFAULT = 4096;
	/**
	 * The supplied byte arrays are written unchanged, so their boundary lines must use this same
	 * value for the Content-Type header to describe the body.
	 */
	public static String BOUNDARY = "ZiNgMeGr@pApI";
	
	int _bufferSize;
	
	public MultipartEntity(File file, byte[] headerDataBytes, byte[] postDataBytes, byte[] endDataBytes, int bufferSize) {
		super();
		this.file = file;
		this.headerDataBytes = headerDataBytes;
		this.postDataBytes = postDataBytes;
		this.endDataBytes = endDataBytes;
		// Zero or negative sizes fall back to BUFFER_SIZE_DEFAULT (4096).
		_bufferSize = bufferSize > 0 ? bufferSize : MultipartEntity.BUFFER_SIZE_DEFAULT;
	}

	@Override
	public long getContentLength() {
		// Sum, in bytes, of the four pieces that initUpload writes.
		return postDataBytes.length + headerDataBytes.length + file.length() + endDataBytes.length;
	}
	
	@Override
	public Header getContentEncoding() {
		return null;
	}
	
	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	}
	
	@Override
	public void consumeContent() throws IOException, UnsupportedOperationException {
		// not implemented.
		if (isStreaming()) {
			throw new UnsupportedOperationException(
					"Streaming entity does not implement #consumeContent()");
		}
	}
	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		// not implemented.
		return null;
	}
	
	@Override
	public boolean isChunked() {
		return false;
	}
	@Override
	public boolean isRepeatable() {
		return false;
	}
	@Override
	public boolean isStreaming() {
		return false;
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		Log.d(TAG,">>>> MultipartEntity :: writeTo");
		boolean isCancelUpload;
		// The stream is closed whether the upload finishes, is cancelled or throws.
		try {
			isCancelUpload = initUpload(out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		if (!isCancelUpload) {
			Log.d(TAG,"<<<< MultipartEntity :: writeTo");
		}
	}
	
	//--------------------------------------------------------------------------------
	/**
	 * Writes the body to the stream and reports the progress to the listener.
	 * @return true if the upload was cancelled by the listener
	 */
	private boolean initUpload(OutputStream out) throws IOException {
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(file);
			
			int percent = 0;
			
			out.write(postDataBytes);
			out.write(headerDataBytes);
			
			int total = (int) file.length();
			int sum = 0;					//the sum of write;
			int sumPrev = 0;				//the sum at the last progress callback;
			int writed = 0;					//the last write;
			int canceled = 0;				//value returned from callback;
			
			if (this.listener != null) {
				try {
					//first callback
					this.listener.onProgressStarted(total);
				} catch (Exception e1) {}	
			}
			
			while(true) {
				// available() serves as the end-of-file test; an empty file ends the loop at once,
				// so total is never used as a divisor.
				int bytesOfAvailable = fileInput.available();
				if(bytesOfAvailable <= 0) {
					//close then break;
					out.write(endDataBytes);
					out.flush();
					break;
				}
				//check the cancel upload
				if (canceled == 1) {
					if (this.listener != null) {
						this.listener.onCancelUpload();
					}
					return true;
				}
				int bytesOfBufferSize = Math.min(bytesOfAvailable, _bufferSize);
				byte[] buffer = new byte[bytesOfBufferSize];
				writed = fileInput.read(buffer, 0, buffer.length);
				out.write(buffer);
				out.flush();
				//-----------------------------------------------
				sum += writed;
				percent = (int) ((long) sum*100/total);	//value 25 means 25%
				//------------------------------------------------
				int percentUp = (int) ((long) (sum-sumPrev)*100/total);
				if (percent==100 || percentUp>=1) {
					//if it is 100% of progress or it is 1% increased, we show it
					if (this.listener != null) {
						canceled = this.listener.onProgress(percent);
					}
					sumPrev = sum;
				}
				Log.d(TAG, "UploadThread - bytesAvailable: " + bytesOfAvailable);
			}
			//end while
			
		} catch (Exception ex) {
			// Any failure goes to onProgressError and is then rethrown as an IOException that
			// wraps the cause.
			if (this.listener != null) {
				Log.d(TAG,"<<<< MultipartEntity :: UploadThread - Multipart error");
				this.listener.onProgressError(ex.getMessage());
			}
			throw new IOException(ex);
		} finally {
			if (fileInput != null) {
				fileInput.close();
			}
		}
		if (this.listener != null) {
			try {
				this.listener.onProgressFinished();
			} catch (Exception e) {}				
		}
		return false;
	}
}
