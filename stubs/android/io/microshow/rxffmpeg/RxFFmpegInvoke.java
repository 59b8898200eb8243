// Stand-in for io.microshow.rxffmpeg.RxFFmpegInvoke of RxFFmpeg (native ffmpeg in the app, not on
// Maven Central): runs the command with the system's ffmpeg (/usr/bin/ffmpeg, Debian's package)
// on an io thread, reads its "Duration:" and "time=" output into progress reports, and reports
// finish (exit code 0) or error on the main thread.
package io.microshow.rxffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxFFmpegInvoke {
    public static String ffmpegPath = "/usr/bin/ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static RxFFmpegInvoke instance;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    /** command is an ffmpeg command line split into words; its first word ("ffmpeg") is the program. */
    public Observable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        // Returns an RxJava 1 Observable, whereas RxFFmpeg's runCommandRxJava returns an RxJava 2
        // Flowable.
        return Observable.unsafeCreate((Subscriber<? super RxFFmpegProgress> subscriber) -> {
            List<String> args = new ArrayList<>();
            args.add(ffmpegPath);
            args.addAll(Arrays.asList(command).subList(1, command.length));
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                process.getOutputStream().close();
                InputStream in = process.getInputStream();
                StringBuilder line = new StringBuilder();
                String lastLine = "";
                long duration = 0;
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    String text = line.toString();
                    line.setLength(0);
                    if (text.trim().isEmpty()) {
                        continue;
                    }
                    lastLine = text;
                    Matcher m = DURATION.matcher(text);
                    if (duration == 0 && m.find()) {
                        duration = micros(m);
                    }
                    m = TIME.matcher(text);
                    if (duration > 0 && m.find()) {
                        long time = micros(m);
                        subscriber.onNext(new RxFFmpegProgress((int) Math.min(100, time * 100 / duration), time));
                    }
                }
                int exit = process.waitFor();
                if (exit == 0) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new IOException("ffmpeg exited with " + exit + ": " + lastLine));
                }
            } catch (IOException | InterruptedException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static long micros(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000000);
    }
}
