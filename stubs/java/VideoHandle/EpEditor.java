// Stand-in for the ffmpeg command-line library (VideoHandle.EpEditor over libigg_ffmpeg): runs the same
// command lines with the ffmpeg program of this machine (Debian's ffmpeg package), blocking like the native call.
package VideoHandle;

import app.ffmpeg.EditorTypes;
import app.ffmpeg.MediaInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpEditor {

    /** Output of {@link #a}: the file path and its format (field d, e.g. "mp3", "gif"). */
    public static class c {
        public final String path;
        public String d;

        public c(String path) {
            this.path = path;
        }
    }

    /** Runs one ffmpeg command line; durationUs (of the result) drives progress. */
    public static void c(String[] cmd, long durationUs, EditorTypes.EditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        args.set(0, "ffmpeg");
        args.addAll(1, Arrays.asList("-nostdin", "-hide_banner", "-loglevel", "error", "-progress", "pipe:1"));
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("out_time_us=") && durationUs > 0) {
                    try {
                        long t = Long.parseLong(line.substring(12).trim());
                        listener.onProgress(Math.min(1f, Math.max(0f, t / (float) durationUs)));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (!line.contains("=")) {
                    System.err.println("ffmpeg: " + line);
                }
            }
            if (p.waitFor() == 0) {
                listener.onProgress(1f);
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        } catch (Exception e) {
            listener.onFailure();
        }
    }

    /** Converts a (clipped) source into the output format. */
    public static void a(EditorTypes.MediaSource src, c out, EditorTypes.EditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        long durationUs = MediaInfo.getDuration(src.path);
        if (src.duration > 0) {
            args.addAll(Arrays.asList("-ss", String.valueOf(src.start), "-t", String.valueOf(src.duration)));
            durationUs = (long) (src.duration * 1000000L);
        }
        args.addAll(Arrays.asList("-i", src.path));
        if ("mp3".equals(out.d)) {
            args.add("-vn");
        }
        if (out.d != null) {
            args.addAll(Arrays.asList("-f", out.d));
        }
        args.add(out.path);
        c(args.toArray(new String[0]), durationUs, listener);
    }
}
