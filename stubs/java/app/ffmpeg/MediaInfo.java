// Stand-in for the ffmpeg library's media probe (libigg_ffmpeg): reads a file's duration with the ffprobe
// program of this machine (Debian's ffmpeg package).
package app.ffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MediaInfo {

    /** Duration of the media file in microseconds, 0 when it can't be read. */
    public static long getDuration(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000000L);
        } catch (Exception e) {
            return 0;
        }
    }
}
