// Stand-in for io.microshow.rxffmpeg.RxFFmpegProgress of RxFFmpeg (native ffmpeg, not on Maven
// Central): one progress report of a running command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    /** Percent done, 0-100. */
    public int progress;
    /** Position reached in the input, in microseconds. */
    public long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
