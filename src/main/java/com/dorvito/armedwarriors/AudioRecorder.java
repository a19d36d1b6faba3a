/*
 * Records microphone audio as AMR narrowband into record.amr under the resource directory, with at
 * most one MediaRecorder alive at a time. start stops any running recording first, so calling it
 * again restarts into the same file. stop releases the recorder and does nothing when none is
 * running.
 */
package com.dorvito.armedwarriors;

import android.media.MediaRecorder;

import java.io.IOException;

/*
 * 录音(消息140开始，141结束)，录到资源目录的record.amr
 */
public class AudioRecorder {
    public static final String FILE_NAME = "record.amr";
    private MediaRecorder mRecorder;

    public void start() throws IOException {
        // Releases a previous recorder before making a new one.
        stop();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare, then start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(Bridge.getResPath(BaseActivity.RES_PATH_NAME) + FILE_NAME);
        mRecorder.prepare();
        mRecorder.start();
    }

    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }
}
