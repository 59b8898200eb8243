// Stand-in for io.microshow.rxffmpeg.RxFFmpegSubscriber of RxFFmpeg (not on Maven Central). The
// library's is an RxJava 2 subscriber; this one is an RxJava 1 Subscriber that turns the stream of
// RxFFmpegInvoke.runCommandRxJava into onProgress, onFinish and onError(message).
package io.microshow.rxffmpeg;

import rx.Subscriber;

public abstract class RxFFmpegSubscriber extends Subscriber<RxFFmpegProgress> {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    /**
     * Nothing here calls it; RxFFmpeg calls it when a running command is cancelled.
     */
    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        onError(e.getMessage());
    }
}
